package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

/**
 * Stored lists of subtypes: one string, the entries separated by ';'.
 */
public final class SubtypeStringUtils {
    public static final String SUBTYPE_SEPARATOR = ";";

    private SubtypeStringUtils() {
    }

    public static String join(final String[] subtypes) {
        return subtypes == null ? "" : TextUtils.join(SUBTYPE_SEPARATOR, subtypes);
    }

    /**
     * The entries of a joined string; none for an empty one.
     */
    public static String[] split(final String subtypes) {
        return TextUtils.isEmpty(subtypes) ? new String[0] : subtypes.split(SUBTYPE_SEPARATOR);
    }
}
