package com.android.inputmethod.latin.navigation.kappi;

import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.WordInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kappi words of a locale ("kappi" dictionary type), each with a score: the words that start
 * with the typed text, best first.
 */
public class KappiDictionary extends Dictionary {
    /** kind of a word completed from the typed prefix */
    private static final int KIND_COMPLETION = 1;
    private static final int MAX_SUGGESTIONS = 3;

    private final Locale locale;
    private final Map<String, Integer> words = new LinkedHashMap<>();

    public KappiDictionary(Locale locale, Map<String, Integer> words) {
        super("kappi");
        this.locale = locale;
        this.words.putAll(words);
    }

    /**
     * aKeyboard and yCoordinate name the keyboard the input was typed on; matching is by the
     * typed text alone.
     */
    public ArrayList<WordInfo> getSuggestions(String input, ProximityInfo proximityInfo, int[] aKeyboard,
                                              int yCoordinate) {
        final ArrayList<WordInfo> result = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return result;
        }
        final String prefix = input.toLowerCase(locale);
        for (Map.Entry<String, Integer> entry : words.entrySet()) {
            if (entry.getKey().toLowerCase(locale).startsWith(prefix)) {
                result.add(new WordInfo(entry.getKey(), mDictType, entry.getValue(), KIND_COMPLETION,
                        this, -1, 0));
            }
        }
        Collections.sort(result, new Comparator<WordInfo>() {
            @Override
            public int compare(WordInfo a, WordInfo b) {
                return b.score - a.score;
            }
        });
        while (result.size() > MAX_SUGGESTIONS) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    /**
     * Kappi words come only through the typed-text search above.
     */
    @Override
    public ArrayList<SuggestedWord> getSuggestions(ComposedData composedData, NgramContext ngramContext,
            long proximityInfoHandle, SessionId sessionId, int sessionIndex, float languageWeight,
            float[] inOutLanguageWeight) {
        return null;
    }

    @Override
    public int getFrequency(String word) {
        final Integer score = words.get(word);
        return score == null ? -1 : score;
    }
}
