/*
 * Answers a custom theme's unset values from ThemeManager's secondary theme for
 * R.style.KeyboardTheme_GORGEOUS, which it fetches again on every call. Only drawables are
 * memoised, in a static map keyed by name and shared by all custom themes; ints, colors and color
 * state lists are read fresh each time.
 */
package com.bralerix.keyboardtheme.advanced;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.qisiemoji.inputmethod.R;

/**
 * What a custom theme leaves unset: the values of the Gorgeous inner theme. Drawables are kept
 * until clearCache.
 */
public class DefaultThemeValues {

    private static final ArrayMap<String, Drawable> drawableCache = new ArrayMap<>();

    private static InnerKeyboardTheme getDefaults() {
        return ThemeManager.getInstance().getSecondaryThemeById(R.style.KeyboardTheme_GORGEOUS);
    }

    public static int getInt(String name, int defValue) {
        return getDefaults().getInt(name, defValue);
    }

    public static int getColor(String name) {
        return getDefaults().getColor(name, 0);
    }

    public static Drawable getDrawable(String name) {
        Drawable drawable = drawableCache.get(name);
        // Null results are not stored, so a name the theme lacks is looked up again on every call.
        if (drawable == null) {
            drawable = getDefaults().getDrawable(name);
            if (drawable != null) {
                drawableCache.put(name, drawable);
            }
        }
        return drawable;
    }

    public static ColorStateList getColorStateList(String name) {
        return getDefaults().getColorStateList(name);
    }

    public static void clearCache() {
        // Empties only the drawable map, since nothing else is cached here.
        drawableCache.clear();
    }
}
