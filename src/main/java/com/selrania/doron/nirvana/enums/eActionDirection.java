package com.selrania.doron.nirvana.enums;

/**
 * ui enum for action direction
 */
public enum eActionDirection {
    LEFT,
    CENTER,
    RIGHT
}
