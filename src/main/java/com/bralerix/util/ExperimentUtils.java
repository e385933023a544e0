/*
 * All reads and writes go through one named preferences file, reached through the application
 * context. Because of that, any Activity, service or receiver context sees the same values. The
 * getters with a default differ only in their names.
 */
package com.bralerix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches for experiments and developer options ("dp_*" keys), kept apart from the user's
 * settings. A switch never set reads as the default the caller gives.
 */
public class ExperimentUtils {

    private static final String PREFS_NAME = "experiments";

    private static SharedPreferences prefs(Context context) {
        // The application context makes every caller's context resolve to the same preferences
        // instance.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isEnabled(Context context, String key) {
        // Without a default, a switch that was never set reads as off.
        return getBoolean(context, key, false);
    }

    public static boolean isEnabled(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean getFlag(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean isExperimentEnabled(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean isFeatureEnabled(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }
}
