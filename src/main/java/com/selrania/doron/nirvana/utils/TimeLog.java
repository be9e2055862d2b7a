/*
 * Logs data at debug level, prefixed by App.timeMilisFromAppStart minus the current time in
 * milliseconds.
 */
package com.selrania.doron.nirvana.utils;

import android.util.Log;

import com.selrania.doron.nirvana.App;

public class TimeLog {

    public static void d(String sender, String data) {
        Log.d(sender, String.valueOf(App.timeMilisFromAppStart - System.currentTimeMillis()) + ", " +data);
    }

}
