/*
 * Thin wrappers over android.util.Log. Every message goes through String.valueOf, so a null
 * message prints as "null" instead of failing.
 */
package com.ralsadex.applock.utils;

import android.util.Log;

/**
 * Log output of the app, on android.util.Log.
 */
public class Logger {
    /**
     * Used only by the one-argument log; the other methods take the caller's tag.
     */
    private static final String TAG = "AppLock";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
