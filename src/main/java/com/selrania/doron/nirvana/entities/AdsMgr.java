/*
 * Creates one shared AdsMgr lazily on the first getInstance call.
 */
package com.selrania.doron.nirvana.entities;

public class AdsMgr {
    private static AdsMgr instance;

    public static AdsMgr getInstance()
    {
        if (instance == null)
            instance = new AdsMgr();
        return instance;
    }


}
