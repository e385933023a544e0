package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Screen and resource values for laying out the keyboard.
 */
public final class ResourceUtils {
    private ResourceUtils() {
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
