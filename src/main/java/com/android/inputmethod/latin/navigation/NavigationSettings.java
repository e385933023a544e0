package com.android.inputmethod.latin.navigation;

import com.bralerix.application.AppHelper;
import com.bralerix.util.PrefUtils;

/**
 * Whether the place (navigation) and kappi suggestions are on; both are off until the user or a
 * config turns them on.
 */
public class NavigationSettings {
    static final String PREF_NAVIGATION_ENABLED = "pref_navigation_enabled";
    static final String PREF_KAPPI_ENABLED = "pref_kappi_enabled";

    public static boolean isNavigationEnabled() {
        return PrefUtils.getBoolean(AppHelper.getContext(), PREF_NAVIGATION_ENABLED, false);
    }

    public static boolean isKappiEnabled() {
        return PrefUtils.getBoolean(AppHelper.getContext(), PREF_KAPPI_ENABLED, false);
    }
}
