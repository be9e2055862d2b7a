package com.selrania.doron.nirvana;

import java.io.Serializable;

/**
 * The key strings are stored in prefs, so renaming one loses the value already saved under it.
 */
public class Constants {

    /**
     * Prefs key: set once GameFrag has run its first game loop by itself.
     */
    public static final String IS_FIRST_RUN_again = "IS_FIRST_RUN_again";

    /**
     * The pack a card comes from.
     */
    public enum enumCardType implements Serializable {
        /**
         * Java serialization writes enum constants by name, so a renamed constant cannot be read
         * back from data saved under the old name.
         */
        TUTORIAL, LOST_SOUL, CREATOR, BASE, DEATH, SPHINX, GRIM_REAPER, PRISON, HOUNTED_HOUSE,
        HERO, STAR, ASSASSIN, ZOMBIE, GANGSTA, ROCKEMON, ROCKEMON_PICKER, WIZARD, WIZARD_PICKER
    }

    /**
     * A swipe on the card: showing an answer, selecting it, or back to the centre.
     */
    public enum eGestureType {
        CENTER, SHOW_LEFT, SHOW_RIGHT, SELECT_LEFT, SELECT_RIGHT, SELECT_CENTER
    }
}
