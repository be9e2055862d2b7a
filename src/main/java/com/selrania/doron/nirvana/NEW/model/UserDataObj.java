/*
 * Holds a user's deaths, named properties, achievements keyed by integer, and card types. Each
 * collection is final and created empty with the object, so callers fill or clear it in place and
 * never swap it for another instance.
 */
package com.selrania.doron.nirvana.NEW.model;

import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.model.AchievementObj;
import com.selrania.doron.nirvana.model.BaseModel;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.DeathObj;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDataObj extends BaseModel
{
    public final ArrayList<DeathObj> deaths = new ArrayList<>();
    public final HashMap<String,BasePropertyObj> properties = new HashMap<>();
    public final HashMap<Integer,AchievementObj> achievements = new HashMap<>();
    public final ArrayList<Constants.enumCardType> cardTypes = new ArrayList<>();

    public UserDataObj()
    {

    }
}
