package com.common.log.util;

import android.util.Log;

/**
 * The app's log, written to the Android log under one tag.
 */
public class LogUtil {
    private static final String TAG = "welridex";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
