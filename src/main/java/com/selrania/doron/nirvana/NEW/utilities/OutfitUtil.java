package com.selrania.doron.nirvana.NEW.utilities;

import com.selrania.doron.nirvana.utils.RandomUtils;

/**
 * Names the avatar's drawable (by gender and age) and its colour theme style; both are resource
 * names that the views look up with getIdentifier.
 */
public class OutfitUtil {

    private static OutfitUtil instance;

    public static OutfitUtil getInstance() {
        if (instance == null) {
            instance = new OutfitUtil();
        }
        return instance;
    }

    /**
     * e.g. "man_20_35" for a man of 27.
     */
    public String getAvatarCharacterDrawableID(boolean isMale, int age) {
        // The threshold decides the bucket, and the suffix is the drawable's name, e.g. age 4
        // gives "03_07" and age 12 gives "11_20".
        String ages;
        // Zero and negative ages fall into the first bucket.
        if (age <= 2) {
            ages = "00_02";
        } else if (age <= 5) {
            ages = "03_07";
        } else if (age <= 10) {
            ages = "07_11";
        } else if (age <= 19) {
            ages = "11_20";
        } else if (age <= 34) {
            ages = "20_35";
        } else if (age <= 59) {
            ages = "35_50";
        } else if (age <= 79) {
            ages = "50_70";
        } else {
            // Any age of 80 and over, even past 90, uses the last drawable.
            ages = "70_90";
        }
        return (isMale ? "man_" : "female_") + ages;
    }

    /**
     * One of the 25 colour themes, e.g. "female12".
     */
    public String getAvatarCharacterThemeColorsID(boolean isMale) {
        // Each call picks a fresh random theme, so two calls for the same avatar can differ.
        return (isMale ? "man" : "female") + RandomUtils.getRandomNumber(1, 25);
    }
}
