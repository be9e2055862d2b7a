/*
 * Thin wrappers over android.util.Log that use the eLogType name as the tag; the error path
 * forwards any exception thrown while logging to StringUtils.sendExceptionToMail.
 */
package com.selrania.doron.nirvana.utils;

import android.util.Log;

public class Logger {
	public enum eLogType {
		SOUNDS,
        NETWORK,
        PARSING,
        GAME_LOGIC,
        USER_SESSION,
        ANR_TEST,
        MEMORY
    }

	public static void d(eLogType logType, String msg) {
		Log.d(String.valueOf(logType), msg);
	}

	public static void e(eLogType logType, String msg) {
	    try {
	        Log.e(String.valueOf(logType), msg);
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
	}
}
