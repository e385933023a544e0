/*
 * Keeps the dictionaries of one locale open and answers suggestion and word queries over all of
 * them together. load closes the previous set, then opens each type the engine config names, in
 * that order, into one map; only "main" and "history" open anything. Queries walk every dictionary
 * in map order: suggestions are merged into one result, frequencies take the highest value, and
 * word checks stop at the first hit. Learning and flushing go to the history dictionary alone.
 * Every public method that touches the map is synchronized on this object, so a reload never runs
 * during a query.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.DictionaryFactory;
import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionary;
import com.android.inputmethod.core.engine.DefaultEngine;
import com.android.inputmethod.core.engine.EngineConfig;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggest.SuggestionResults;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The dictionaries of the keyboard's current locale. The user's own words live in the history
 * dictionary, which "user" names as well: that is where words are removed from.
 */
public class Dictionary implements DictionaryFacade {
    /**
     * Passed as the size of each SuggestionResults that both suggestion methods build.
     */
    private static final int MAX_SUGGESTIONS = 18;

    private final Context context;
    /**
     * Keyed by dictionary type, in the order config.getDictionaryTypes() gave, which is the order
     * suggestions are added and getTag lists them; "user" is never a key.
     */
    private final LinkedHashMap<String, com.android.inputmethod.core.dictionary.internal.Dictionary>
            dictionaries = new LinkedHashMap<>();
    private Locale locale;
    /**
     * Kept between loads so setLocale can reload a new locale with the same config.
     */
    private EngineConfig config = new DefaultEngine();

    public Dictionary(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Opens the dictionaries the config names for the locale, closing those of the last one.
     */
    public synchronized void load(final Locale locale, final EngineConfig config) {
        // Closing first releases every dictionary of the last locale; without it, a type the new
        // config drops would stay in the map, and a replaced entry would never be closed.
        close();
        this.locale = locale;
        this.config = config;
        for (final String type : config.getDictionaryTypes()) {
            final com.android.inputmethod.core.dictionary.internal.Dictionary dictionary =
                    open(type);
            // Unknown types, and a factory that opens nothing, leave no entry, so the map holds
            // only opened dictionaries.
            if (dictionary != null) {
                dictionaries.put(type, dictionary);
            }
        }
    }

    /**
     * For locale en_US the history file is files/dicts_history/UserHistoryDictionary.en_US.dict,
     * so each locale learns into its own file; any type other than "main" or "history" gives null.
     */
    private com.android.inputmethod.core.dictionary.internal.Dictionary open(final String type) {
        if ("main".equals(type)) {
            return DictionaryFactory.createMainDictionary(context, locale, true);
        }
        if ("history".equals(type)) {
            final File dir = new File(context.getFilesDir(), "dicts_history");
            return new HistoryDictionary(context, locale,
                    new File(dir, "UserHistoryDictionary." + locale + ".dict").getAbsolutePath());
        }
        return null;
    }

    public EngineConfig getConfig() {
        return config;
    }

    @Override
    public synchronized Locale getLocale() {
        return locale;
    }

    /**
     * Loads the dictionaries of another locale; the same locale keeps them.
     */
    @Override
    public synchronized void setLocale(final Locale locale) {
        // A null locale is ignored, and the same locale keeps its open dictionaries rather than
        // reopening them.
        if (locale != null && !locale.equals(this.locale)) {
            load(locale, config);
        }
    }

    public synchronized void close() {
        for (final com.android.inputmethod.core.dictionary.internal.Dictionary dictionary
                : dictionaries.values()) {
            dictionary.close();
        }
        dictionaries.clear();
    }

    @Override
    public synchronized SuggestionResults getSuggestions(final WordComposer composer,
            final String previousWords, final ProximityInfo proximityInfo, final int inputMode,
            final int[] inputCodes) {
        final String prevWord = lastWord(previousWords);
        final SuggestionResults results = new SuggestionResults(MAX_SUGGESTIONS);
        for (final com.android.inputmethod.core.dictionary.internal.Dictionary dictionary
                : dictionaries.values()) {
            // true is the blockOffensiveWords argument, and inputCodes travel as the additional
            // features options.
            final ArrayList<SuggestedWord> words = dictionary.getSuggestions(composer, prevWord,
                    proximityInfo, true, inputCodes);
            results.addAll(words);
        }
        return results;
    }

    @Override
    public synchronized SuggestionResults getContextSuggestions(final ComposedData composedData,
            final EngineContext engineContext, final ProximityInfo proximityInfo,
            final SessionId sessionId, final int sessionIndex) {
        final SuggestionResults results = new SuggestionResults(MAX_SUGGESTIONS);
        for (final Map.Entry<String, com.android.inputmethod.core.dictionary.internal.Dictionary>
                entry : dictionaries.entrySet()) {
            // Each dictionary gets the n-gram context for its own type key; a null proximityInfo
            // is sent as handle 0, with language weight 1.0 and no weight passed back.
            results.addAll(entry.getValue().getSuggestions(composedData,
                    engineContext.getNgramContext(entry.getKey()),
                    proximityInfo == null ? 0 : proximityInfo.getNativeHandle(), sessionId,
                    sessionIndex, 1.0f, null));
        }
        return results;
    }

    @Override
    public synchronized boolean isKnownWord(final String word, final boolean autoCapitalized) {
        // "Hello" that was auto-capitalized is checked as "Hello", then as "hello", lower-cased by
        // the locale or by ROOT before any load.
        return hasWord(word) || (autoCapitalized && hasWord(word.toLowerCase(localeOrRoot())));
    }

    @Override
    public synchronized boolean hasMainDictionary() {
        final com.android.inputmethod.core.dictionary.internal.Dictionary main =
                dictionaries.get("main");
        return main != null && main.isAvailable();
    }

    @Override
    public synchronized com.android.inputmethod.core.dictionary.internal.Dictionary getDictionary(
            final String dictType) {
        // "user" is answered with the history dictionary, where the user's words are kept.
        return dictionaries.get("user".equals(dictType) ? "history" : dictType);
    }

    /**
     * For a dictionary type this locale has, that dictionary is opened again (a new file was
     * installed for it).
     */
    @Override
    public synchronized void updateSetting(final String key, final String value) {
        // Only a key that is already a loaded type does anything; the value is not read.
        final com.android.inputmethod.core.dictionary.internal.Dictionary old =
                dictionaries.get(key);
        if (old != null) {
            old.close();
            final com.android.inputmethod.core.dictionary.internal.Dictionary dictionary = open(key);
            if (dictionary != null) {
                dictionaries.put(key, dictionary);
            } else {
                // If reopening fails, the entry goes, so no closed dictionary stays in the map.
                dictionaries.remove(key);
            }
        }
    }

    @Override
    public synchronized int getWordFrequency(final String word) {
        // Starts at -1 so an empty map or no match gives -1; main 120 and history -1 give 120.
        int frequency = -1;
        for (final com.android.inputmethod.core.dictionary.internal.Dictionary dictionary
                : dictionaries.values()) {
            frequency = Math.max(frequency, dictionary.getFrequency(word));
        }
        return frequency;
    }

    @Override
    public synchronized void flush() {
        // The "history" key is filled only by open, which always puts a HistoryDictionary there,
        // so the cast holds.
        final HistoryDictionary history = (HistoryDictionary) dictionaries.get("history");
        if (history != null) {
            history.flush();
        }
    }

    @Override
    public synchronized void updateWord(final String word) {
        final HistoryDictionary history = (HistoryDictionary) dictionaries.get("history");
        // Null or empty words are not learned.
        if (history != null && !TextUtils.isEmpty(word)) {
            history.addWord(word);
        }
    }

    @Override
    public synchronized String getTag() {
        // For example "en_US:main,history"; before any load it starts with "null:".
        return locale + ":" + TextUtils.join(",", dictionaries.keySet());
    }

    @Override
    public synchronized boolean isValidWord(final String word) {
        final com.android.inputmethod.core.dictionary.internal.Dictionary main =
                dictionaries.get("main");
        // Unlike hasWord, this asks only the main dictionary.
        return main != null && main.isValidWord(word);
    }

    @Override
    public synchronized boolean hasWord(final String word) {
        for (final com.android.inputmethod.core.dictionary.internal.Dictionary dictionary
                : dictionaries.values()) {
            // Returns at the first dictionary, in map order, that has the word.
            if (dictionary.isValidWord(word)) {
                return true;
            }
        }
        return false;
    }

    private Locale localeOrRoot() {
        return locale == null ? Locale.ROOT : locale;
    }

    /**
     * The last word of the text, or null when there is none.
     */
    private static String lastWord(final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Text of only spaces trims to "", splits to [""], and so returns null; "a  b " gives "b".
        final String[] words = text.trim().split("\\s+");
        return words.length == 0 || words[words.length - 1].isEmpty() ? null : words[words.length - 1];
    }
}
