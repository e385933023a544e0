package com.android.inputmethod.core.engine;

import java.util.Locale;

/**
 * The engine as the keyboard holds it: an input engine that also follows locale changes and
 * dictionary updates.
 */
public interface Engine extends InputEngine {
    /**
     * Switches to the locale, whose dictionaries the config named have been loaded.
     */
    void setLocale(Locale locale, EngineConfig config);

    /**
     * A new dictionary of the type was installed; oldPath is the file it replaces, or null.
     */
    void onDictionaryUpdated(String dictType, String oldPath);

    /**
     * A new featured dictionary of the type was installed.
     */
    void onFeaturedDictionaryUpdated(String dictType);
}
