package com.android.inputmethod.latin.navigation;

/**
 * Which of the navigation dictionaries are fetched with the others: engine type 4 holds the
 * places of a country (navigation suggestions), engine type 6 the kappi words.
 */
public class NavigationConfig {

    public static boolean isEngine4Enabled() {
        return NavigationSettings.isNavigationEnabled();
    }

    public static boolean isEngine6Enabled() {
        return NavigationSettings.isKappiEnabled();
    }
}
