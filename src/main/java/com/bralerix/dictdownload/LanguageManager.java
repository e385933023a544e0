package com.bralerix.dictdownload;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The keyboard languages. Known languages are the built-in table of SubtypeDefaults plus the extra
 * ones loaded for locales the table lacks. The enabled languages, in the order the keyboard
 * offers them with the current one first, are kept under "pref_enabled_languages" as
 * "locale:layout" entries joined with ","; on the first start the system language is enabled.
 * "pref_added_locales" holds the locales whose dictionaries the user has added.
 */
public class LanguageManager {
    private static final String KEY_ENABLED = "pref_enabled_languages";
    private static final String KEY_ADDED = "pref_added_locales";
    /** The locale of the "no language" keyboard, which has no dictionary. */
    private static final String NO_LANGUAGE = "zz";

    private static LanguageManager instance;

    private final Context context;
    private final List<Language> defaults;
    private final List<Language> extras = new ArrayList<>();
    private final List<Language> enabled = new ArrayList<>();
    private final Set<String> addedLocales = new HashSet<>();
    private final LanguageSettings settings = new LanguageSettings();

    private LanguageManager(Context context) {
        this.context = context;
        defaults = SubtypeDefaults.createDefaultSubtypes();
        Set<String> added = PrefUtils.getStringSet(context, KEY_ADDED);
        if (added != null) {
            addedLocales.addAll(added);
        }
        loadEnabled();
    }

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager(AppHelper.getContext());
        }
        return instance;
    }

    /** Whether the languages have been loaded, without loading them. */
    public static synchronized boolean isLoaded() {
        return instance != null;
    }

    /** Whether there is an enabled language to set up. */
    public static boolean isReady() {
        return !getInstance().getEnabledLanguages().isEmpty();
    }

    /** Dictionaries are downloaded except in OEM and offline builds. */
    public static boolean isDownloadEnabled() {
        return !AppConfig2.oemMode && !AppConfig2.isOffline;
    }

    /** Whether an enabled language has a dictionary to download. */
    public static boolean hasSupportedLanguages() {
        if (!isDownloadEnabled()) {
            return false;
        }
        for (Language language : getInstance().getEnabledLanguages()) {
            if (!NO_LANGUAGE.equals(language.getLocale())) {
                return true;
            }
        }
        return false;
    }

    /** Whether an enabled language has a dictionary to download that the user has not added. */
    public static boolean needsDownload() {
        if (!isDownloadEnabled()) {
            return false;
        }
        LanguageManager manager = getInstance();
        for (Language language : manager.getEnabledLanguages()) {
            if (!NO_LANGUAGE.equals(language.getLocale()) && !manager.getLocaleCodes().contains(language.getLocale())) {
                return true;
            }
        }
        return false;
    }

    private void loadEnabled() {
        String stored = PrefUtils.getString(context, KEY_ENABLED);
        if (!TextUtils.isEmpty(stored)) {
            for (String entry : stored.split(",")) {
                int index = entry.indexOf(':');
                String locale = index < 0 ? entry : entry.substring(0, index);
                Language language = index < 0 ? findLanguage(locale) : findLanguage(locale, entry.substring(index + 1));
                if (language == null) {
                    language = loadLanguage(locale);
                }
                if (language != null && !enabled.contains(language)) {
                    enabled.add(language);
                }
            }
        }
        if (enabled.isEmpty()) {
            Locale system = Locale.getDefault();
            Language language = findLanguage(system.toString());
            if (language == null) {
                language = findLanguage(system.getLanguage());
            }
            if (language == null) {
                language = loadLanguage(system.toString());
            }
            if (language == null) {
                language = findLanguage("en_US");
            }
            if (language != null) {
                enabled.add(language);
                save();
            }
        }
    }

    private void save() {
        StringBuilder value = new StringBuilder();
        for (Language language : enabled) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(language.toString());
        }
        PrefUtils.putString(context, KEY_ENABLED, value.toString());
    }

    /** The first enabled language, or null when none is. */
    public synchronized Language getCurrentLanguage() {
        return enabled.isEmpty() ? null : enabled.get(0);
    }

    public synchronized List<Language> getEnabledLanguages() {
        return new ArrayList<>(enabled);
    }

    public synchronized List<Language> getDefaultLanguages() {
        return new ArrayList<>(defaults);
    }

    public synchronized List<Language> getExtraLanguages() {
        return new ArrayList<>(extras);
    }

    /** The first known language of the locale. */
    public synchronized Language findLanguage(String locale) {
        for (Language language : known()) {
            if (TextUtils.equals(locale, language.getLocale())) {
                return language;
            }
        }
        return null;
    }

    public synchronized Language findLanguage(String locale, String layout) {
        for (Language language : known()) {
            if (TextUtils.equals(locale, language.getLocale()) && TextUtils.equals(layout, language.getLayout())) {
                return language;
            }
        }
        return null;
    }

    /** The known language equal to the given one, or null. */
    public synchronized Language findExisting(Language language) {
        for (Language l : known()) {
            if (l.equals(language)) {
                return l;
            }
        }
        return null;
    }

    /** The known instance of the language, or the language itself when it is not known. */
    public synchronized Language getLanguage(Language language) {
        Language existing = findExisting(language);
        return existing != null ? existing : language;
    }

    /**
     * The language of the locale; one the table lacks is made from the table's entry for its
     * language code ("fr_BE" from "fr") and kept as an extra language. Null when neither exists.
     */
    public synchronized Language loadLanguage(String locale) {
        Language language = findLanguage(locale);
        if (language != null || TextUtils.isEmpty(locale)) {
            return language;
        }
        int index = locale.indexOf('_');
        Language base = index < 0 ? null : findLanguage(locale.substring(0, index));
        if (base == null) {
            return null;
        }
        language = new Language(locale, base.getLayout(), base.isAsciiCapable(), base.getNameResId(), base.getExtraValue());
        extras.add(language);
        return language;
    }

    /**
     * Enables the language for this run. Another layout of an enabled locale goes next to it, so
     * switching layouts keeps the language's place; others go last.
     */
    public synchronized void insertLanguage(Language language) {
        if (enabled.contains(language)) {
            return;
        }
        int position = enabled.size();
        for (int i = 0; i < enabled.size(); i++) {
            if (TextUtils.equals(enabled.get(i).getLocale(), language.getLocale())) {
                position = i + 1;
            }
        }
        enabled.add(position, language);
    }

    /** Enables the language and stores the enabled languages. */
    public synchronized void persistLanguage(Language language) {
        insertLanguage(language);
        save();
    }

    /** The next enabled language becomes the current one, and the current one goes last. */
    public synchronized void switchToNextLanguage() {
        if (enabled.size() > 1) {
            enabled.add(enabled.remove(0));
            save();
        }
    }

    public synchronized void removeLanguage(Language language) {
        if (enabled.remove(language)) {
            save();
        }
    }

    public synchronized void markLanguageAdded(String locale) {
        addedLocales.add(locale);
        PrefUtils.putStringSet(context, KEY_ADDED, addedLocales);
    }

    public synchronized void markLanguageDeleted(String locale) {
        addedLocales.remove(locale);
        PrefUtils.putStringSet(context, KEY_ADDED, addedLocales);
    }

    /** The locales whose dictionaries the user has added, enabled or not. */
    public synchronized Set<String> getLocaleCodes() {
        return new HashSet<>(addedLocales);
    }

    public LanguageSettings getLanguageSettings() {
        return settings;
    }

    private List<Language> known() {
        List<Language> known = new ArrayList<>(defaults);
        known.addAll(extras);
        return known;
    }

    /** What the dictionaries need to know of the current language. */
    public class LanguageSettings {

        /** The current language's locale, such as "hi_HINGLISH"; "" when none is enabled. */
        public String getLanguageTag() {
            Language current = getCurrentLanguage();
            return current != null ? current.getLocale() : "";
        }
    }
}
