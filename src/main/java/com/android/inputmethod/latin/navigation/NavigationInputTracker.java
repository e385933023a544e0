/*
 * Logs one address_input event per app package, and only when navigation suggestions are on and
 * the field is a plain text field with the postal-address variation. Packages already logged stay
 * in a set until release clears it, so typing in a second address field of the same app logs
 * nothing new.
 */
package com.android.inputmethod.latin.navigation;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Logs, once per app while the keyboard window is up, that the user started typing an address
 * (a postal-address field) with navigation suggestions on.
 */
public class NavigationInputTracker {
    private static final NavigationInputTracker INSTANCE = new NavigationInputTracker();

    private final Set<String> trackedPackages = new HashSet<>();

    private NavigationInputTracker() {
    }

    public static NavigationInputTracker getInstance() {
        return INSTANCE;
    }

    public void onInputStarted(EditorInfo info) {
        if (info == null || info.packageName == null || !NavigationSettings.isNavigationEnabled()) {
            return;
        }
        // Only the variation bits are compared, so flags on the same field, such as multi-line, do
        // not stop the match.
        final int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        if ((info.inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT
                || variation != InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS) {
            return;
        }
        synchronized (trackedPackages) {
            // Set.add returns false for a package already present, which ends the call without
            // logging.
            if (!trackedPackages.add(info.packageName)) {
                return;
            }
        }
        TraceLogger.logEvent(AppHelper.getContext(), "navigation", "address_input", "item", "pkg", info.packageName);
    }

    public void release() {
        synchronized (trackedPackages) {
            trackedPackages.clear();
        }
    }
}
