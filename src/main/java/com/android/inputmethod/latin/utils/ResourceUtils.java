package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Screen and resource values for laying out the keyboard.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The build properties a device override can name, as key, value pairs. */
    public static final String[] BUILD_KEYS_AND_VALUES = {
            "HARDWARE", Build.HARDWARE,
            "MODEL", Build.MODEL,
            "MANUFACTURER", Build.MANUFACTURER
    };
    public static final HashMap<String, String> sBuildKeyValues = new HashMap<>();
    public static String sBuildKeyValuesDebugString = "";
    /** The value found for each override array, by the array's resource name. */
    public static final HashMap<String, String> sDeviceOverrideValueMap = new HashMap<>();

    static {
        final StringBuilder debug = new StringBuilder();
        for (int i = 0; i + 1 < BUILD_KEYS_AND_VALUES.length; i += 2) {
            sBuildKeyValues.put(BUILD_KEYS_AND_VALUES[i], BUILD_KEYS_AND_VALUES[i + 1]);
            debug.append('[').append(BUILD_KEYS_AND_VALUES[i]).append('=')
                    .append(BUILD_KEYS_AND_VALUES[i + 1]).append(']');
        }
        sBuildKeyValuesDebugString = debug.toString();
    }

    /**
     * The value of a device override array for this device. Each item is "KEY=regex,...,value":
     * the build properties named must all match their regex; an item that is only a value is the
     * default. The first matching item wins, else the default, else "". Results are cached.
     */
    public static String getDeviceOverrideValue(final Resources res, final int overrideResId) {
        final String key = res.getResourceEntryName(overrideResId);
        synchronized (sDeviceOverrideValueMap) {
            final String cached = sDeviceOverrideValueMap.get(key);
            if (cached != null) {
                return cached;
            }
            String found = null;
            String defaultValue = "";
            for (final String item : res.getStringArray(overrideResId)) {
                final String[] fields = item.split(",");
                final String value = fields[fields.length - 1];
                if (fields.length == 1) {
                    defaultValue = value;
                } else if (found == null && matchesBuild(fields)) {
                    found = value;
                }
            }
            final String result = found != null ? found : defaultValue;
            sDeviceOverrideValueMap.put(key, result);
            return result;
        }
    }

    private static boolean matchesBuild(final String[] fields) {
        for (int i = 0; i < fields.length - 1; i++) {
            final int eq = fields[i].indexOf('=');
            if (eq <= 0) {
                return false;
            }
            final String actual = sBuildKeyValues.get(fields[i].substring(0, eq));
            if (TextUtils.isEmpty(actual) || !actual.matches(fields[i].substring(eq + 1))) {
                return false;
            }
        }
        return true;
    }

    public static int getScreenWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /**
     * The keyboard spans the screen by default.
     */
    public static int getDefaultKeyboardWidth(final Resources res) {
        return getScreenWidth(res);
    }

    public static boolean isPortrait(final Context context) {
        return context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The fraction at index of the attributes, defaultValue when it is not set.
     */
    public static float getFraction(final TypedArray a, final int index, final float defaultValue) {
        return a.getFraction(index, 1, 1, defaultValue);
    }
}
