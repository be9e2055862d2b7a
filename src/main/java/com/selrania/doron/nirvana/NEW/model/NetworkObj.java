/*
 * Empty serializable type with only a no-argument constructor and no fields.
 */
package com.selrania.doron.nirvana.NEW.model;

import java.io.Serializable;

public class NetworkObj implements Serializable
{
    public NetworkObj()
    {

    }
}
