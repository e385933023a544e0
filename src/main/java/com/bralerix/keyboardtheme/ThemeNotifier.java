/*
 * Keeps two listener lists, one for theme changes and one for font and custom-theme changes, and
 * calls their listeners on demand. Each refresh method takes an optional listener: a non-null one
 * is the only one called, and null sends the call to a snapshot of the whole list. The notify
 * methods are the null case. Custom-theme and font-theme changes both go to the same FontListener
 * list. The notifying flag is set for the length of one dispatch and is reset in a finally block,
 * so it goes back to false even when a listener throws.
 */
package com.bralerix.keyboardtheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens that the current theme or the custom and font theme lists changed.
 * A refresh with a listener reaches that listener alone; with null it reaches every registered
 * one.
 */
public class ThemeNotifier {

    public interface ThemeChangeListener {
        void onThemeUpdated();
    }

    public interface FontListener {
        void onFontChanged();
    }

    private final List<ThemeChangeListener> themeChangeListeners = new ArrayList<>();
    private final List<FontListener> fontListeners = new ArrayList<>();
    /**
     * True only while a dispatch loop runs; isNotifying reads it.
     */
    private boolean notifying;

    public void addThemeChangeListener(ThemeChangeListener listener) {
        // Null and already-registered listeners are skipped, so a listener added twice is still
        // called once per dispatch.
        if (listener != null && !themeChangeListeners.contains(listener)) {
            themeChangeListeners.add(listener);
        }
    }

    public void removeThemeChangeListener(ThemeChangeListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        themeChangeListeners.remove(listener);
    }

    public void addFontListener(FontListener listener) {
        if (listener != null && !fontListeners.contains(listener)) {
            fontListeners.add(listener);
        }
    }

    public void removeFontListener(FontListener listener) {
        fontListeners.remove(listener);
    }

    /**
     * A non-null listener does not have to be registered; singletonList calls it either way.
     */
    public void refreshCurrentTheme(ThemeChangeListener listener) {
        notifying = true;
        try {
            // A copy, so a listener may unregister itself while it is told.
            List<ThemeChangeListener> targets = listener != null
                    ? java.util.Collections.singletonList(listener)
                    : new ArrayList<>(themeChangeListeners);
            for (ThemeChangeListener l : targets) {
                l.onThemeUpdated();
            }
        } finally {
            notifying = false;
        }
    }

    /**
     * Custom-theme refreshes share the font listeners, so a FontListener hears about both kinds of
     * change.
     */
    public void refreshCustomThemes(FontListener listener) {
        refreshFontListeners(listener);
    }

    public void refreshFontThemes(FontListener listener) {
        refreshFontListeners(listener);
    }

    public void notifyThemesChanged() {
        refreshCurrentTheme(null);
    }

    public void notifyCustomThemesChanged() {
        refreshFontListeners(null);
    }

    public void notifyFontThemesChanged() {
        refreshFontListeners(null);
    }

    public boolean isNotifying() {
        return notifying;
    }

    /**
     * Same pattern as refreshCurrentTheme: it dispatches over a singleton list or over a copy of
     * fontListeners, so a listener may unregister itself during the loop.
     */
    private void refreshFontListeners(FontListener listener) {
        notifying = true;
        try {
            List<FontListener> targets = listener != null
                    ? java.util.Collections.singletonList(listener)
                    : new ArrayList<>(fontListeners);
            for (FontListener l : targets) {
                l.onFontChanged();
            }
        } finally {
            notifying = false;
        }
    }
}
