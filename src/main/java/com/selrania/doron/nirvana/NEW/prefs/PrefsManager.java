/*
 * Wraps one app-wide SharedPreferences file holding primitive values, string lists and two
 * Gson-serialized objects, game data and a card object. Callers go through getInstance, which
 * creates the singleton and opens the file on its first call, so no load or save may run before
 * that call. Missing keys fall back to fixed defaults instead of failing.
 */
package com.selrania.doron.nirvana.NEW.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PrefsManager {

    /**
     * Fixed keys for the game object and card object JSON; changing them leaves data saved under
     * the old keys unread.
     */
    final static String gameObjKey = "game_obj_key_update";
    final static String cardObjKey = "card_obj_key_update";
    private static SharedPreferences prefs;
    private static PrefsManager mInstance = null;
    private static Gson gson = new Gson();

    public static PrefsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PrefsManager();
            prefs = App.getAppContext().getSharedPreferences("nirvana_game_prefs", Context.MODE_PRIVATE);
        }

        return mInstance;
    }




    public boolean loadBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * When nothing is stored, the empty default string goes to Gson, which returns null for empty
     * input, so on a first run callers get null.
     */
    public BaseCardObj loadCardObj() {
        String json = prefs.getString(cardObjKey, "");
        return gson.fromJson(json , BaseCardObj.class);
    }

    /**
     * Returns null on a missing key in the same way as loadCardObj.
     */
    public GameDataObj loadGameObject() {
        String json = prefs.getString(gameObjKey, "");
        return gson.fromJson(json , GameDataObj.class);
    }


    /**
     * Returns -1 when the key is absent, so that result looks the same as a stored -1.
     */
    public int loadInt(String key) {
        return prefs.getInt(key , -1);
    }

    public long loadLong(String key) {
        return prefs.getLong(key , -1);
    }

    public String loadString(String key) {
        return prefs.getString(key , "");
    }

    /**
     * List order follows the stored set's iteration, not the order the values were saved in; an
     * absent key gives an empty list.
     */
    public ArrayList<String> loadStringArr(String key) {
        Set<String> set = prefs.getStringSet(key , new HashSet<String>());
        return new ArrayList<String>(set);
    }


    /**
     * commit writes to disk before returning, while apply updates memory at once and writes in the
     * background.
     */
    public void saveBoolean(String key , boolean value , boolean isSynchronous) {
        if(isSynchronous)
            prefs.edit().putBoolean(key , value).commit();
        else
            prefs.edit().putBoolean(key , value).apply();

    }

    /**
     * Serialization errors are caught and passed to StringUtils.sendExceptionToMail instead of
     * being thrown, and nothing is written in that case.
     */
    public void saveCardObj(BaseCardObj prefsObj) {
        try {
            String json = gson.toJson(prefsObj);
            prefs.edit().putString(cardObjKey , json).apply();
        }catch (Exception e)
        {
            StringUtils.sendExceptionToMail(e);
        }
    }

    public void saveGameObject(final GameDataObj gameObject) {
      try {
          String json = gson.toJson(gameObject);
          prefs.edit().putString(gameObjKey, json).apply();
      }catch (Exception e)
      {
          StringUtils.sendExceptionToMail(e);
      }
    }

    public void saveInt(String key , int value) {
        prefs.edit().putInt(key , value).apply();
    }

    public void saveLong(String key , long value) {
        prefs.edit().putLong(key , value).apply();
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Saved as a set, so duplicate strings collapse into one entry.
     */
    public void saveStringArr(String key , ArrayList<String> values) {
        prefs.edit().putStringSet(key , new HashSet<>(values)).apply();
    }


    public void saveBoolean(String key, boolean value) {
        saveBoolean(key , value , false);
    }

    /**
     * Enum Representing the type of card to show
     */
    public enum enumCardType implements Serializable {TUTORIAL , LOST_SOUL , CREATOR , BASE, DEATH , SPHINX , GRIM_REAPER , PRISON ,HOUNTED_HOUSE, HERO , STAR , ASSASSIN , ZOMBIE};

}
