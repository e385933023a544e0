// Stand-in for the native-ad SDK's Logger (com.zendanex.adsdk, the part the first commit lacks):
// debug lines go to logcat when debugging is on.
package com.zendanex.adsdk.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "AdSdk";
    private static volatile boolean debugEnabled;

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
