package com.android.inputmethod.latin;

import java.util.Arrays;

/**
 * What comes before the word being typed: the previous words (the nearest first) and, when a
 * language model ran, its predictions for the next word with their scores.
 */
public class NgramContext {
    /** no context at all */
    public static final NgramContext EMPTY = new NgramContext(new String[0], false);
    /** the start of a sentence */
    public static final NgramContext DEFAULT = new NgramContext(new String[0], true);

    /**
     * How the word at the cursor is being entered when the context was taken.
     */
    public enum InputType {
        IsComposingWord, IsPredict, IsComposingDigit, IsComposingUnknown
    }

    /** prevWords[0] is the word just before the cursor; "" for an unknown word */
    private final String[] prevWords;
    private final boolean isBeginningOfSentence;
    private final String[] predictionWords;
    private final int[] predictionScores;
    private InputType inputType = InputType.IsComposingWord;

    private NgramContext(final String[] prevWords, final boolean isBeginningOfSentence) {
        this.prevWords = prevWords;
        this.isBeginningOfSentence = isBeginningOfSentence;
        this.predictionWords = null;
        this.predictionScores = null;
    }

    /**
     * A context of previous words, the nearest first.
     */
    public NgramContext(final String... prevWords) {
        this(prevWords.clone(), false);
    }

    /**
     * A context of language model predictions. The arrays are copied, since the caller reuses
     * them; a null word is an empty slot.
     */
    public NgramContext(final String[] predictionWords, final int[] predictionScores) {
        this.prevWords = new String[0];
        this.isBeginningOfSentence = false;
        this.predictionWords = Arrays.copyOf(predictionWords, predictionWords.length);
        this.predictionScores = Arrays.copyOf(predictionScores, predictionScores.length);
    }

    /**
     * A context of prevWordCount unknown previous words.
     */
    public static NgramContext createEmpty(final int prevWordCount) {
        final String[] words = new String[prevWordCount];
        Arrays.fill(words, "");
        return new NgramContext(words, false);
    }

    public void setInputType(final InputType inputType) {
        this.inputType = inputType;
    }

    /**
     * Whether there is anything to look up: a known previous word, the start of a sentence, or
     * predictions.
     */
    public boolean isValid() {
        return isBeginningOfSentence || (prevWords.length > 0 && !prevWords[0].isEmpty())
                || hasPredictions();
    }

    /**
     * Whether the context came from the language model, whose predictions then take part in the
     * suggestions.
     */
    public boolean shouldUseLanguageModel() {
        return predictionWords != null;
    }

    public boolean hasPredictions() {
        if (predictionWords == null) {
            return false;
        }
        for (final String word : predictionWords) {
            if (word != null) {
                return true;
            }
        }
        return false;
    }

    public int getPredictionCount() {
        return predictionWords == null ? 0 : predictionWords.length;
    }

    /**
     * The prediction at index, null for an empty slot or an index past the end.
     */
    public String getPredictionWord(final int index) {
        return index < getPredictionCount() ? predictionWords[index] : null;
    }

    public int getPredictionScore(final int index) {
        return index < getPredictionCount() ? predictionScores[index] : -1;
    }

    public int getPrevWordCount() {
        return isBeginningOfSentence && prevWords.length == 0 ? 1 : prevWords.length;
    }

    /**
     * The previous word at index, 0 being the nearest; "" when unknown or at a sentence start.
     */
    public String getPrevWord(final int index) {
        return index < prevWords.length ? prevWords[index] : "";
    }

    /**
     * The n-th previous word, 1 being the word just before the cursor.
     */
    public String getNthPrevWord(final int n) {
        return getPrevWord(n - 1);
    }

    /**
     * Writes the previous words as code points, the nearest at index 0, and marks the sentence
     * start. Slots without a word get null.
     */
    public void outputToArray(final int[][] codePointArrays,
            final boolean[] isBeginningOfSentenceArray) {
        for (int i = 0; i < codePointArrays.length; i++) {
            final String word = getPrevWord(i);
            codePointArrays[i] = word.isEmpty() ? null : word.codePoints().toArray();
            if (i < isBeginningOfSentenceArray.length) {
                isBeginningOfSentenceArray[i] = isBeginningOfSentence && i == prevWords.length;
            }
        }
    }

    @Override
    public String toString() {
        return "NgramContext" + Arrays.toString(prevWords)
                + (isBeginningOfSentence ? " <s>" : "")
                + (predictionWords != null ? " predictions=" + Arrays.toString(predictionWords) : "");
    }
}
