package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;

import java.util.ArrayList;

/**
 * A dictionary of one type ("main", "history", "user", ...) that gives suggestions for typed
 * input and knows word frequencies.
 */
public abstract class Dictionary {
    /** the source of the typed word itself */
    public static final Dictionary DICTIONARY_USER_TYPED = new SourceOnlyDictionary("user_typed");
    /** the source of words the keyboard hard-codes (punctuation, symbols) */
    public static final Dictionary DICTIONARY_HARDCODED = new SourceOnlyDictionary("hardcoded");

    protected final String mDictType;

    public Dictionary(final String dictType) {
        mDictType = dictType;
    }

    public String getDictType() {
        return mDictType;
    }

    /**
     * Suggestions for the composed input after the n-gram context; null from a dictionary that
     * can't search.
     *
     * @param proximityInfoHandle the native handle of the keyboard's proximity info
     * @param sessionIndex the traverse session to search in
     * @param languageWeight the weight of the language model against the spelling
     * @param inOutLanguageWeight the weight the engine settled on, passed back; may be null
     */
    public ArrayList<SuggestedWord> getSuggestions(final ComposedData composedData,
            final NgramContext ngramContext, final long proximityInfoHandle,
            final SessionId sessionId, final int sessionIndex, final float languageWeight,
            final float[] inOutLanguageWeight) {
        return null;
    }

    /**
     * Suggestions for the composer's word after prevWord, in session 0.
     */
    public ArrayList<SuggestedWord> getSuggestions(final WordComposer composer,
            final String prevWord, final ProximityInfo proximityInfo,
            final boolean blockOffensiveWords, final int[] additionalFeaturesOptions) {
        return getSuggestionsWithSessionId(composer, prevWord, proximityInfo,
                blockOffensiveWords, additionalFeaturesOptions, 0);
    }

    /**
     * Suggestions for the composer's word after prevWord; by default the composed-input search
     * with prevWord as the only previous word.
     */
    public ArrayList<SuggestedWord> getSuggestionsWithSessionId(final WordComposer composer,
            final String prevWord, final ProximityInfo proximityInfo,
            final boolean blockOffensiveWords, final int[] additionalFeaturesOptions,
            final int sessionId) {
        final NgramContext ngramContext = prevWord == null || prevWord.isEmpty()
                ? NgramContext.EMPTY : new NgramContext(prevWord);
        return getSuggestions(composer.toComposedData(), ngramContext,
                proximityInfo == null ? 0 : proximityInfo.getNativeHandle(),
                new SessionId(0, additionalFeaturesOptions), sessionId, 1.0f, null);
    }

    /**
     * The frequency of the word, -1 when it is unknown.
     */
    public int getFrequency(final String word) {
        return -1;
    }

    public int getMaxFrequencyOfExactMatches(final String word) {
        return getFrequency(word);
    }

    public boolean isValidWord(final String word) {
        return getFrequency(word) >= 0;
    }

    /**
     * Whether the word may be committed without the user picking it.
     */
    public boolean shouldAutoCommit(final SuggestedWord suggestedWord) {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public void close() {
    }

    /**
     * Names the source of a word that comes from no dictionary: it has no words.
     */
    private static final class SourceOnlyDictionary extends Dictionary {
        SourceOnlyDictionary(final String dictType) {
            super(dictType);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    }
}
