package com.selrania.doron.nirvana.enums;

/**
 * bl enum for game actions
 */
public enum eActionType {
    /**
     * Each type has a one-letter code used for lookup.
     */
    HEALTH("h"),         //(h) health
    JOY("j"),            //(j) joy
    MONEY("m"),          //(m) money
    SOCIAL("s");         //(s) social
    private String text;

    eActionType(String text) {
        this.text = text;
    }

    /**
     * Matches the code ignoring case; returns null for an unknown or null text.
     */
    public static eActionType fromString(String text) {
        for (eActionType b : eActionType.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
