package com.selrania.doron.nirvana.NEW.model;

import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BaseModel;

/**
 * An effect on one stat that repeats for actionTime turns (isByTime) or clock ticks.
 */
public class TimedAction extends BaseModel {

    public boolean isByTime;
    public eActionType type;
    public int actionTime;
    public int actionAmount;

    /**
     * Values are stored as given; nothing checks that actionTime or actionAmount is positive.
     */
    public TimedAction(boolean isByTime, eActionType type, int actionTime, int actionAmount) {
        this.isByTime = isByTime;
        this.type = type;
        this.actionTime = actionTime;
        this.actionAmount = actionAmount;
    }
}
