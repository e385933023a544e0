/*
 * Maps between the built-in keyboard styles' display names, their style resource ids, their
 * preview drawables and their keyboard types. Each lookup is a switch over the same eight styles
 * and throws IllegalArgumentException for anything else. A caller must therefore pass a name from
 * themeNames or a style id those switches list. getStyleResByName and getNameByStyleRes are
 * inverses over these eight entries.
 */
package com.bralerix.keyboardtheme.inner;

import com.qisiemoji.inputmethod.R;

/**
 * A facade to provide all inner keyboard style names.
 */

public class InnerThemes {
    /**
     * Lists the display names in the same order as the switches, and getStyleResByName accepts
     * every one of them.
     */
    public final static String[] themeNames = new String[]{
            "TestPos", "Wind", "Graphite", "Dolomite", "Galaxy", "Gorgeous", "Material Dark", "Concise"
    };

    /**
     * Matching is exact and case sensitive, because a String switch uses equals; a null name
     * throws NullPointerException.
     */
    public static int getStyleResByName(String name) {
        switch (name) {
            case "TestPos":
                return R.style.KeyboardTheme_TESTPOS;

            case "Wind":
                return R.style.KeyboardTheme_WIND;

            case "Graphite":
                return R.style.KeyboardTheme_GRAPHITE;

            case "Dolomite":
                return R.style.KeyboardTheme_DOLOMITE;

            case "Galaxy":
                return R.style.KeyboardTheme_GALAXY;

            case "Gorgeous":
                return R.style.KeyboardTheme_GORGEOUS;

            case "Material Dark":
                // Material Dark maps to the ANDROID style, the one name that differs from its
                // style constant.
                return R.style.KeyboardTheme_ANDROID;

            case "Concise":
                return R.style.KeyboardTheme_CONCISE;

            default:
                throw new IllegalArgumentException("wrong inner theme name");
        }
    }

    /**
     * InnerKeyboardTheme's constructor calls this, so an unlisted style id fails right there.
     */
    public static String getNameByStyleRes(int styleRes) {
        switch (styleRes) {
            case R.style.KeyboardTheme_TESTPOS:
                return "TestPos";

            case R.style.KeyboardTheme_WIND:
                return "Wind";

            case R.style.KeyboardTheme_GRAPHITE:
                return "Graphite";

            case R.style.KeyboardTheme_DOLOMITE:
                return "Dolomite";

            case R.style.KeyboardTheme_GALAXY:
                return "Galaxy";

            case R.style.KeyboardTheme_GORGEOUS:
                return "Gorgeous";

            case R.style.KeyboardTheme_ANDROID:
                return "Material Dark";

            case R.style.KeyboardTheme_CONCISE:
                return "Concise";

            default:
                throw new IllegalArgumentException("wrong inner theme style res id");
        }
    }

    /**
     * Get Preview Drawable of different internal theme style.
     *
     * @param styleRes the style resource id of specific internal theme
     * @return preview resource of specified style
     */
    public static int getPreviewDrawableRes(int styleRes) {
        // InnerKeyboardTheme.getPreviewDrawable loads the returned id directly through its wrapped
        // context's resources.
        switch (styleRes) {
            case R.style.KeyboardTheme_TESTPOS:
                return R.drawable.keyboard_preview_testpos;

            case R.style.KeyboardTheme_WIND:
                return R.drawable.keyboard_preview_wind;

            case R.style.KeyboardTheme_GRAPHITE:
                return R.drawable.keyboard_preview_graphite;

            case R.style.KeyboardTheme_DOLOMITE:
                return R.drawable.keyboard_preview_dolomite;

            case R.style.KeyboardTheme_GALAXY:
                return R.drawable.keyboard_preview_galaxy;

            case R.style.KeyboardTheme_GORGEOUS:
                return R.drawable.keyboard_preview_gorgeous;

            case R.style.KeyboardTheme_ANDROID:
                return R.drawable.keyboard_preview_android;

            case R.style.KeyboardTheme_CONCISE:
                return R.drawable.keyboard_preview_concise;

            default:
                throw new IllegalArgumentException("wrong inner theme style res id");
        }
    }

    /**
     * Splits the styles into two keyboard types: Graphite, Dolomite and Galaxy give 2, and the
     * other five give 1. InnerKeyboardTheme.getKeyboardType returns this value unchanged.
     */
    public static int getKeyboardTypeForStyle(int styleRes) {
        switch (styleRes) {
            case R.style.KeyboardTheme_GRAPHITE:
            case R.style.KeyboardTheme_DOLOMITE:
            case R.style.KeyboardTheme_GALAXY:
                return 2;
            case R.style.KeyboardTheme_TESTPOS:
            case R.style.KeyboardTheme_WIND:
            case R.style.KeyboardTheme_GORGEOUS:
            case R.style.KeyboardTheme_ANDROID:
            case R.style.KeyboardTheme_CONCISE:
                return 1;
            default:
                throw new IllegalArgumentException("wrong inner theme style res id");
        }
    }

}
