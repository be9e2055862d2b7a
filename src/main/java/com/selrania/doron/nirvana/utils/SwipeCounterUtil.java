/*
 * Keeps a persistent swipe count in a private SharedPreferences file. The file is opened through
 * the application context when the lazily created singleton is first requested.
 */
package com.selrania.doron.nirvana.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrania.doron.nirvana.App;

public class SwipeCounterUtil {
    private static SwipeCounterUtil mInstance;

    private static final String SWIPE_COUNTER_KEY = "swipe_key";
    private static final String prefs_counter_key = "swipe_counter_prefs_key";

    private SharedPreferences prefs;

    public static SwipeCounterUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SwipeCounterUtil();
            mInstance.prefs = App.getAppContext().getSharedPreferences(prefs_counter_key, Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    /**
     * Reads the count and writes it back plus one. A missing key reads as 0, so the first call
     * stores 1; apply writes to disk in the background.
     */
    public void addSwipeToCounter() {
        int counter = getSwipedCount();
        prefs.edit().putInt(SWIPE_COUNTER_KEY, counter + 1).apply();
    }

    public int getSwipedCount() {
        return prefs.getInt(SWIPE_COUNTER_KEY, 0);
    }

    public void reset() {
        prefs.edit().putInt(SWIPE_COUNTER_KEY, 0).apply();
    }
}
