/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.selrania.doron.nirvana.NEW.network;

public class RespondToJsonUtil
{
    public RespondToJsonUtil()
    {

    }
}
