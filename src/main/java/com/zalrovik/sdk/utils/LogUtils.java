/*
 * Gates all SDK log output on one static flag that starts false; both log methods write under the
 * one fixed tag only while it is set.
 */
package com.zalrovik.sdk.utils;

import android.util.Log;

/**
 * SDK logging. Nothing is printed until setLogEnabled(true).
 */
public class LogUtils {

    private static final String TAG = "ZALROVIK";
    private static boolean logEnabled = false;

    /**
     * Takes effect from the next logInfo or logError call on.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void logInfo(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logError(String msg) {
        if (logEnabled) {
            Log.e(TAG, msg);
        }
    }
}
