package com.bralerix.download.util;

import android.util.Log;

/**
 * Debug logging of the download code and of other parts of the app, written only when the tag
 * is loggable at debug level.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logDebug(String msg) {
        logDebugTagged(TAG, msg);
    }

    public static void logDebugTagged(String tag, String msg) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logException(Throwable e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "exception", e);
        }
    }
}
