package com.android.inputmethod.core.engine.suggest;

import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.Dictionary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The list of words the suggestion strip shows, with how the strip is to treat them.
 */
public final class SuggestedWords {
    public static final SuggestedWords EMPTY = new SuggestedWords(
            new ArrayList<WordInfo>(), false, false, false, false, false);

    private final ArrayList<? extends WordInfo> words;
    /** the typed word (index 0) is a valid word */
    public final boolean typedWordValid;
    private final boolean willAutoCorrect;
    /** a fixed row of words (punctuation, hard-coded words) rather than suggestions */
    public final boolean isWordRow;
    public final boolean isObsolete;
    /** suggestions made with nothing being composed */
    public final boolean isPrediction;
    /** the y coordinate of the touch the suggestions were made for, -1 if none */
    public final int yCoordinate;
    /** how many phrase commits the best suggestion may auto-commit for one word */
    public final int autoCommitThreshold = 1;

    public SuggestedWords(final ArrayList<? extends WordInfo> words, final boolean typedWordValid,
            final boolean willAutoCorrect, final boolean isWordRow, final boolean isObsolete,
            final boolean isPrediction, final int yCoordinate) {
        this.words = words;
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isWordRow = isWordRow;
        this.isObsolete = isObsolete;
        this.isPrediction = isPrediction;
        this.yCoordinate = yCoordinate;
    }

    public SuggestedWords(final ArrayList<? extends WordInfo> words, final boolean typedWordValid,
            final boolean willAutoCorrect, final boolean isWordRow, final boolean isObsolete,
            final boolean isPrediction) {
        this(words, typedWordValid, willAutoCorrect, isWordRow, isObsolete, isPrediction, -1);
    }

    public int size() {
        return words.size();
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public String getWord(final int index) {
        return words.get(index).word;
    }

    public SuggestedWord getWordInfo(final int index) {
        final WordInfo info = words.get(index);
        return info instanceof SuggestedWord ? (SuggestedWord) info : new SuggestedWord(info);
    }

    public boolean willAutoCorrect() {
        return willAutoCorrect;
    }

    /**
     * The word the strip puts first: the auto-correction when there is one (index 1, after the
     * typed word), else index 0; null when there are no words.
     */
    public SuggestedWord getBestSuggestion() {
        final int index = willAutoCorrect ? 1 : 0;
        return index < words.size() ? getWordInfo(index) : null;
    }

    @Override
    public String toString() {
        return "SuggestedWords: typedWordValid=" + typedWordValid + " willAutoCorrect="
                + willAutoCorrect + " words=" + words;
    }

    /**
     * One suggested word. Kinds: 0 the typed word, 3 an auto-correction candidate, 5 a
     * hard-coded word, 7 a word that can follow the previous one, 8 a context prediction, 16 a
     * transliteration; the bits above 0xff are flags.
     */
    public static class WordInfo {
        public static final int KIND_MASK_KIND = 0xff;

        public final String word;
        public final String sourceDictionaryId;
        public final int score;
        public final int kind;
        /** the dictionary the word came from; it decides whether the word may be auto-committed */
        public final Dictionary policy;
        public final int indexOfTouchPointOfSecondWord;
        public final int autoCommitConfidence;
        /** the word length in code points */
        public final int length;
        /** the word was found in a dictionary (it is not just the typed text) */
        public final boolean inDictionary;
        public boolean isCorrectionDisabled;

        public WordInfo(final String word, final String sourceDictionaryId, final int score,
                final int kind, final Dictionary sourceDict, final int indexOfTouchPointOfSecondWord,
                final int autoCommitFirstWordConfidence) {
            if (TextUtils.isEmpty(word)) {
                throw new IllegalArgumentException("Empty suggested word");
            }
            this.word = word;
            this.sourceDictionaryId = sourceDictionaryId;
            this.score = score;
            this.kind = kind;
            this.policy = sourceDict;
            this.indexOfTouchPointOfSecondWord = indexOfTouchPointOfSecondWord;
            this.autoCommitConfidence = autoCommitFirstWordConfidence;
            this.length = word.codePointCount(0, word.length());
            this.inDictionary = sourceDict != null && sourceDict != Dictionary.DICTIONARY_USER_TYPED;
        }

        protected WordInfo(final WordInfo source, final String word) {
            this(word, source.sourceDictionaryId, source.score, source.kind, source.policy,
                    source.indexOfTouchPointOfSecondWord, source.autoCommitConfidence);
            this.isCorrectionDisabled = source.isCorrectionDisabled;
        }

        public boolean isKind(final int kind) {
            return (this.kind & KIND_MASK_KIND) == kind;
        }

        /**
         * A copy of this word with other text (capitalization, apostrophes).
         */
        public WordInfo withWord(final String newWord) {
            return new WordInfo(this, newWord);
        }

        /**
         * Removes the later entries whose word equals an earlier one, keeping the first.
         */
        public static void removeDuplicates(final ArrayList<? extends WordInfo> candidates) {
            final HashSet<String> seen = new HashSet<>();
            for (final Iterator<? extends WordInfo> it = candidates.iterator(); it.hasNext(); ) {
                if (!seen.add(it.next().word)) {
                    it.remove();
                }
            }
        }

        @Override
        public String toString() {
            return word;
        }
    }

    /**
     * The name dictionaries and the strip use for a suggested word; the same thing as WordInfo.
     */
    public static final class SuggestedWord extends WordInfo {
        public SuggestedWord(final String word, final String sourceDictionaryId, final int score,
                final int kind, final Dictionary sourceDict, final int indexOfTouchPointOfSecondWord,
                final int autoCommitFirstWordConfidence) {
            super(word, sourceDictionaryId, score, kind, sourceDict, indexOfTouchPointOfSecondWord,
                    autoCommitFirstWordConfidence);
        }

        SuggestedWord(final WordInfo source) {
            super(source, source.word);
        }
    }
}
