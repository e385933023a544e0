/*
 * Turns the enabled keyboard languages into one stored string and back, and decides which
 * languages can be typed. serializeSubtypes writes each Language as its locale, layout and extra
 * value joined by ':' and passes the entries to SubtypeStringUtils.join. parseSubtypes reverses
 * this through SubtypeStringUtils.split, so an empty layout field comes back as null. isSupported
 * checks a language against the ISO language codes the platform reports.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import com.bralerix.dictdownload.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The enabled keyboard languages as they are stored: "locale:layout:attributes" entries (layout
 * and attributes may be empty), joined by SubtypeStringUtils.
 */
public final class SubtypeUtils {
    private static final String FIELD_SEPARATOR = ":";
    private static final String NO_LANGUAGE = "zz";
    /**
     * Built once when the class loads, from the platform's ISO 639 codes; isSupported looks up the
     * language code in it.
     */
    private static final Set<String> LANGUAGES = new HashSet<>(Arrays.asList(Locale.getISOLanguages()));

    private SubtypeUtils() {
    }

    public static String serializeSubtypes(final Language[] subtypes) {
        final String[] entries = new String[subtypes.length];
        for (int i = 0; i < subtypes.length; i++) {
            final Language language = subtypes[i];
            // A null layout is written as an empty field, as in "en_US::AsciiCapable", and
            // parseSubtypes turns that empty field back into null.
            entries[i] = language.getLocale() + FIELD_SEPARATOR
                    + (language.getLayout() != null ? language.getLayout() : "") + FIELD_SEPARATOR
                    + language.getExtraValue();
        }
        return SubtypeStringUtils.join(entries);
    }

    /**
     * Entries without a locale are skipped.
     */
    public static Language[] parseSubtypes(final String subtypes) {
        final List<Language> result = new ArrayList<>();
        for (final String entry : SubtypeStringUtils.split(subtypes)) {
            // The limit of 3 keeps any ':' inside the attributes in the third field, so
            // "en_US:qwerty:A:B" gives "en_US", "qwerty" and "A:B".
            final String[] fields = entry.split(FIELD_SEPARATOR, 3);
            if (TextUtils.isEmpty(fields[0])) {
                continue;
            }
            final String layout = fields.length > 1 && !fields[1].isEmpty() ? fields[1] : null;
            final String extraValue = fields.length > 2 ? fields[2] : "";
            // The flag comes from the comma-separated attributes, so
            // "KeyboardLayoutSet=qwerty,AsciiCapable" gives true and an entry without attributes
            // gives false.
            final boolean asciiCapable = Arrays.asList(extraValue.split(",")).contains("AsciiCapable");
            result.add(new Language(fields[0], layout, asciiCapable, 0, extraValue));
        }
        return result.toArray(new Language[result.size()]);
    }

    /**
     * A language the keyboard can type: "zz" (no language) or a locale whose language part is an
     * ISO 639 code.
     */
    public static boolean isSupported(final Language language) {
        if (language == null || TextUtils.isEmpty(language.getLocale())) {
            return false;
        }
        // "zz" is accepted even though it is not an ISO code.
        return NO_LANGUAGE.equals(language.getLocale()) || LANGUAGES.contains(language.getCode());
    }
}
