package com.android.inputmethod.latin.utils;

import com.bralerix.dictdownload.Language;

/**
 * Builds the keyboard language for a locale typed with another layout.
 */
public final class LanguageFactory {
    private LanguageFactory() {
    }

    /**
     * name is the layout's display name; the language names itself from locale and layout.
     */
    public static Language create(final String locale, final String layout, final String name) {
        return new Language(locale, layout, true, 0, "KeyboardLayoutSet=" + layout + ",AsciiCapable");
    }
}
