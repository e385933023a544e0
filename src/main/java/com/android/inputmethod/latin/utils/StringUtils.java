package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Keys for locales.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The key of the bundled dictionary for a locale or dictionary name: the language in lower
     * case, with traditional Chinese (zh_TW, zh_HK) as "zh_tw". Example: "en_US" gives "en".
     * A name that is already a key stays as it is.
     */
    public static String getDictKey(final String localeOrName) {
        if (localeOrName == null) {
            return null;
        }
        final String name = localeOrName.toLowerCase(Locale.ROOT);
        if (name.startsWith("zh_tw") || name.startsWith("zh_hk")) {
            return "zh_tw";
        }
        if (name.startsWith("rnn_") || name.startsWith("e_")) {
            return name;
        }
        final int separator = name.indexOf('_');
        return separator < 0 ? name : name.substring(0, separator);
    }
}
