package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;

import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.SubtypeDefaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locales of keyboard languages.
 */
public final class LocaleUtils {
    /** the subtype attribute that names the keyboard layout set */
    private static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    private static final String DEFAULT_LAYOUT = "qwerty";

    private static Context sContext;

    private LocaleUtils() {
    }

    public static void init(final Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The locale of a language string such as "en_US", "zz" or "hi_HINGLISH" (the variant-like
     * part goes into the country, so toString gives the string back).
     */
    public static Locale getLocale(final String locale) {
        final String[] parts = locale == null ? new String[] { "" } : locale.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    public static Locale getLocale(final Language language) {
        return getLocale(language == null ? null : language.getLocale());
    }

    /**
     * The keyboard layout set the subtype names in its attributes, "qwerty" when it names none.
     */
    public static String getKeyboardLayoutName(final InputMethodSubtype subtype) {
        final String layout = subtype.getExtraValueOf(KEYBOARD_LAYOUT_SET);
        return layout == null || layout.isEmpty() ? DEFAULT_LAYOUT : layout;
    }

    /**
     * The keyboard layout sets the default subtype table offers for a locale, in table order and
     * without repeats; empty when it names none for the locale.
     */
    public static String[] getLayoutIds(final String locale) {
        final List<String> ids = new ArrayList<>();
        for (final Language language : SubtypeDefaults.createDefaultSubtypes()) {
            final String layout = language.getLayout();
            if (language.getLocale().equals(locale) && layout != null && !ids.contains(layout)) {
                ids.add(layout);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * The names the user picks a layout of the locale by, in the order of getLayoutIds. A layout
     * set is named by its own name, so a language's layout is found among them as it is.
     */
    public static String[] getLayoutNames(final String locale) {
        final String[] ids = getLayoutIds(locale);
        final String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = getLayoutName(locale, ids[i]);
        }
        return names;
    }

    /**
     * The name of one layout set of the locale.
     */
    public static String getLayoutName(final String locale, final String layoutId) {
        return layoutId;
    }

    /**
     * The name of the locale in its own language, such as "Français (Canada)" for "fr_CA".
     */
    public static String getDisplayName(final String locale) {
        final Locale l = getLocale(locale);
        final String name = l.getDisplayName(l);
        return name.isEmpty() ? locale : name.substring(0, 1).toUpperCase(l) + name.substring(1);
    }
}
