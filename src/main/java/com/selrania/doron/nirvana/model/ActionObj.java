/*
 * Serializable holder for one choice on a card. It keeps the display texts, the id of the next
 * card, the effects, and the arrays of properties taken, given, continued or hidden. It has no
 * logic.
 */
package com.selrania.doron.nirvana.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionObj implements Serializable {

    public String actionName;
    public String shortAnswer;
    public String actionToast;
    public String nextCardId;
    public String newAgeGiven;
    public String achievmentIdGiven;
    public ArrayList<EffectObj> effects;

    public BasePropertyObj[] propertyTaken;
    public BasePropertyObj[] continuesProperty;
    public BasePropertyObj[] propertyGiven;
    public BasePropertyObj[] hiddenState;
    public String ID;
}
