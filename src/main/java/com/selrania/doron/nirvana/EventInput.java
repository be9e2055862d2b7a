package com.selrania.doron.nirvana;

/**
 * Marks the start of the game screen's input handling; it holds no state.
 */
public class EventInput {
}
