package com.android.inputmethod.core.dictionary;

import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.suggest.SuggestionResults;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;

import java.util.Locale;

/**
 * The dictionaries of one locale, searched and taught together: the main dictionary, the user's
 * history and any others the engine configuration names.
 */
public interface DictionaryFacade {
    /**
     * Suggestions for the composer's word after the last of previousWords (text before the
     * cursor; may be null).
     */
    SuggestionResults getSuggestions(WordComposer composer, String previousWords,
            ProximityInfo proximityInfo, int inputMode, int[] inputCodes);

    /**
     * Suggestions for the composed input in the context's n-gram context of each dictionary.
     *
     * @param sessionIndex the traverse session the dictionaries search in
     */
    SuggestionResults getContextSuggestions(ComposedData composedData, EngineContext context,
            ProximityInfo proximityInfo, SessionId sessionId, int sessionIndex);

    /**
     * Whether any dictionary knows the word (in lower case too when it was auto-capitalized).
     */
    boolean isKnownWord(String word, boolean autoCapitalized);

    boolean hasMainDictionary();

    Locale getLocale();

    void setLocale(Locale locale);

    /**
     * The dictionary of the type ("main", "history", "user", ...), or null.
     */
    com.android.inputmethod.core.dictionary.internal.Dictionary getDictionary(String dictType);

    /**
     * A setting changed; for a dictionary type, that dictionary is reloaded.
     */
    void updateSetting(String key, String value);

    /**
     * The highest frequency any dictionary gives the word, -1 when none knows it.
     */
    int getWordFrequency(String word);

    void flush();

    /**
     * The user typed the word: it is learned.
     */
    void updateWord(String word);

    /**
     * Names the dictionaries in use, for reports.
     */
    String getTag();

    /**
     * Whether the main dictionary has the word.
     */
    boolean isValidWord(String word);

    /**
     * Whether any dictionary has the word.
     */
    boolean hasWord(String word);
}
