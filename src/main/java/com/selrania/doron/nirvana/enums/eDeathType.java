package com.selrania.doron.nirvana.enums;

/**
 * ui enum for death type
 */
public enum eDeathType {
    OVER,
    UNDER,
    TALK
}
