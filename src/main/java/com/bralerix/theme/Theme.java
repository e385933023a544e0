package com.bralerix.theme;

import android.graphics.Typeface;

/**
 * The theme module: holds the typeface the current keyboard theme brings. Null means the theme
 * brings none, and the chosen font applies.
 */
public class Theme extends com.bralerix.modularization.Theme {

    private Typeface themeFontType;

    public static Theme getRealInstance() {
        return new Theme();
    }

    @Override
    public void init() {

    }

    @Override
    public Typeface getThemeFontType() {
        return themeFontType;
    }

    @Override
    public void setThemeFontType(Typeface typeface) {
        themeFontType = typeface;
    }
}
