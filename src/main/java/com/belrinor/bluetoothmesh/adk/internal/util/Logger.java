/*
 * Static logging helpers that pass each tag and message unchanged to android.util.Log at verbose,
 * debug or error level.
 */
package com.belrinor.bluetoothmesh.adk.internal.util;

import android.util.Log;

/**
 * Library logging, passed straight to android.util.Log.
 */
public class Logger {

    /**
     * Private constructor, so no instance can be created outside this class.
     */
    private Logger() {}

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The exception goes to Log.e as well, so its stack trace is logged.
     */
    public static void e(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
