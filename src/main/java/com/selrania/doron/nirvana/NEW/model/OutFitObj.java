package com.selrania.doron.nirvana.NEW.model;

import com.selrania.doron.nirvana.model.BaseModel;

/**
 * Obj representing an outfit: its drawable resource and its style
 */
public class OutFitObj extends BaseModel {

    int drawable;
    int style;
    /**
     * Both values are kept as given, with no range check; they are read back unchanged through the
     * getters.
     */
    public OutFitObj(int drawable, int style)
    {
        this.drawable = drawable;
        this.style = style;
    }
    public int getDrawable()
    {
        return drawable;
    }
    public int getStyle()
    {
        return style;
    }
}
