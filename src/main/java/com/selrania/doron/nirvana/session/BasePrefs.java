/*
 * Common base requiring each store to implement factoryReset for clearing state.
 */
package com.selrania.doron.nirvana.session;

public abstract class BasePrefs {

    public abstract void factoryReset();
}
