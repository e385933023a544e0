package com.bralerix.application;

import com.bralerix.theme.Theme;

public final class ThemeProvider {

    /**
     * Returns Object, so callers cast to the Theme instance type.
     */
    public static Object getInstance() {
        return Theme.getRealInstance();
    }
}
