package com.android.inputmethod.core.engine;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;
import com.bralerix.inputmethod.keyboard.input.RichInputConnection;

import java.util.Locale;

/**
 * Turns what is being typed into suggestions, and learns what the user types.
 */
public interface InputEngine {
    /**
     * The suggestions for the composer's word.
     *
     * @param keyboard the key codes of the keyboard
     * @param x the x coordinate of the last touch
     * @param y the y coordinate of the last touch
     */
    SuggestedWords suggest(WordComposer composer, RichInputConnection connection,
            EngineContext context, ProximityInfo proximityInfo, int[] keyboard, int x, int y);

    /**
     * The context of a query, from the last picked suggestion or the text before the cursor.
     */
    EngineContext createEngineContext(WordComposer composer, SuggestedWord previouslyPicked,
            RichInputConnection connection);

    SuggestedWords getKappiSuggestions(String input, ProximityInfo proximityInfo, int[] keyboard,
            int y);

    SuggestedWords getNavigationSuggestions(String input, boolean skipCurrentLocation,
            boolean skipHomeLocation, ProximityInfo proximityInfo, int[] keyboard, int y);

    void removeUserWord(String word);

    void updateSetting(String key, String value);

    void onLocaleChanged(Locale locale);

    void onLocaleChanged(Locale locale, LocaleChangeCallback callback);

    boolean isUserDictionaryEnabled();

    boolean learnWordFromHistory(String previousWord, EngineContext context, String word);

    void flush();

    void updateWord(String word);

    void learnWord(String previousWord, EngineContext context, String word);

    void close();

    String getDictionaryTag();

    boolean isValidWord(String word);

    WordDictionary getWordDictionary();

    boolean hasWord(String word);

    boolean isThaiLocale();
}
