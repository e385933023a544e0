package com.android.inputmethod.latin.utils;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.WordInfo;
import com.android.inputmethod.latin.BinaryDictionary;

/**
 * Decides whether the best suggestion replaces the typed word.
 */
public final class AutoCorrectionUtils {
    private AutoCorrectionUtils() {
    }

    /**
     * True for a dictionary's own correction of the typed word (score Integer.MAX_VALUE), and
     * for a suggestion whose score, normalized against the edits from the typed word, reaches
     * the threshold.
     */
    public static boolean shouldAutoCorrect(final WordInfo suggestion, final String typedWord,
            final float threshold) {
        if (suggestion == null || suggestion.word.equals(typedWord)) {
            return false;
        }
        if (suggestion.score == Integer.MAX_VALUE) {
            return true;
        }
        return BinaryDictionary.calcNormalizedScore(typedWord, suggestion.word, suggestion.score)
                >= threshold;
    }
}
