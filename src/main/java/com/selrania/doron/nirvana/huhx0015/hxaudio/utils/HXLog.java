package com.selrania.doron.nirvana.huhx0015.hxaudio.utils;

import android.util.Log;

/** --- CLASS INFORMATION ---
 * HXLog.java class is a central class for handling log calls in a "production vs. debug" setting.
 * Nothing is logged until setLogging(true) has been called.
 */

public class HXLog {

    // CLASS VARIABLES ________________________________________________________________________________________________

    // isLogging: Whether log messages are written to the LOGCAT log.
    private boolean isLogging;

    /**
     * Created only by setLogging(); while it is null, d(), e() and w() log nothing.
     */
    private static HXLog hxLog;


    // LOG HELPER METHODS _____________________________________________________________________________________________ 

    // d(): Debug logging helper method. (@param logTag, @param logMessage)
    public static void d(String logTag, String logMessage) {
        if (hxLog != null && hxLog.isLogging) {
            Log.d(logTag, logMessage);
        }
    }

    // e(): Error logging helper method. (@param logTag, @param logMessage)
    public static void e(String logTag, String logMessage) {
        if (hxLog != null && hxLog.isLogging) {
            Log.e(logTag, logMessage);
        }
    }

    // w(): Warning logging helper method. (@param logTag, @param logMessage)
    public static void w(String logTag, String logMessage) {
        if (hxLog != null && hxLog.isLogging) {
            Log.w(logTag, logMessage);
        }
    }

    // setLogging(): Enables or disables the logging values of the singleton class.
    // @param isLogging: Boolean value that can set whether logging is enabled or disabled.
    public static void setLogging(boolean isLogging) {
        // Lazily creates the instance on the first call so the static helpers have a flag to read.
        if (hxLog == null) {
            hxLog = new HXLog();
        }
        hxLog.isLogging = isLogging;
    }
}
