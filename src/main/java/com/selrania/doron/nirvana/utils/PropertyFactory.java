/*
 * Builds six fixed item properties on demand. Each getter creates a new BasePropertyObj holding a
 * display title, a text identifier and a description; sign and duration are left at their
 * defaults. Because every call returns a new object, callers can change one without affecting
 * another.
 */
package com.selrania.doron.nirvana.utils;

import com.selrania.doron.nirvana.model.BasePropertyObj;

public class PropertyFactory {
    private static PropertyFactory mInstance;

    //---------------------------------------------------------------------------------//
    public static PropertyFactory getInstance() {
        // Creates the shared factory on the first call and returns it afterwards. The constructor
        // is not private, so other instances can still be made directly.
        if (mInstance == null) {
            mInstance = new PropertyFactory();
        }

        return mInstance;
    }

    //---------------------------------------------------------------------------------//
    public BasePropertyObj getBreathProp() {
        BasePropertyObj prop = new BasePropertyObj();
        prop.title = "breath Of Life";
        // The text value, not the title, is the identifier that name-matching code compares
        // against, for example the continued-property checks in ParseUtils.
        prop.text = "breathOfLife";
        prop.description = "Your final breath will be a one which will suck the soul back into the body. Sounds spooky but it actually works.";

        return prop;
    }

    //---------------------------------------------------------------------------------//
    public BasePropertyObj getDuckProp() {
        BasePropertyObj prop = new BasePropertyObj();
        prop.title = "DUCK";
        prop.text = "duck";
        prop.description = "Quak!";

        return prop;
    }

    //---------------------------------------------------------------------------------//
    public BasePropertyObj getLollypopProp() {
        BasePropertyObj prop = new BasePropertyObj();
        prop.title = "LOLLYPOP";
        prop.text = "lollypop";
        prop.description = "Give that candy back to the baby!";

        return prop;
    }

    //---------------------------------------------------------------------------------//
    public BasePropertyObj getNirvanaProp() {
        BasePropertyObj prop = new BasePropertyObj();
        prop.title = "Nirvana Potion";
        // The text identifier "nirvana_off" differs from the title, so lookups must use the text
        // value.
        prop.text = "nirvana_off";
        prop.description = "This special potion will balance all your stats at once. It tastes like strawberry milkshake.";

        return prop;
    }

    //---------------------------------------------------------------------------------//
    public BasePropertyObj getPoopProp() {
        BasePropertyObj prop = new BasePropertyObj();
        prop.title = "POOP";
        prop.text = "poop";
        prop.description = "Smell you later!";

        return prop;
    }

    //---------------------------------------------------------------------------------//
    public BasePropertyObj getSmartProp() {
        BasePropertyObj prop = new BasePropertyObj();
        prop.title = "smart";
        // As with the potion, the text identifier "smart_off" differs from the title.
        prop.text = "smart_off";
        prop.description = "You can see tiny triangles with each decision, which tell you how it will effect your life. It looks pretty trippy most of the times, luckily it is temporary.";

        return prop;
    }
}
