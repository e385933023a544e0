package com.android.inputmethod.latin;

import android.text.TextUtils;

/**
 * Holds a suggested word together with its input data.
 */
public final class SuggestedWord {
    /**
     * Empty typed and corrected words make shouldAutoCorrect false. The instance is shared, so
     * calling invalidate on it affects every user.
     */
    public static final SuggestedWord EMPTY = new SuggestedWord(null, null, "", "", "", null, 0);
    public final int[] codePoints;
    /**
     * Each word owns a buffer with capacity 48. The constructor copies the given points into it,
     * and null leaves it empty.
     */
    public final GestureBuffer pointers = new GestureBuffer(48);
    public final String typedWord;
    public final String correctedWord;
    public final String sourceWord;
    public final String displayWord;
    public final int score;
    private boolean valid;

    public SuggestedWord(int[] codes, GestureBuffer pointers, String typedWord, String correctedWord,
                         String sourceWord, String displayWord, int score) {
        this.codePoints = codes;
        if (pointers != null)
            this.pointers.copyFrom(pointers);
        this.typedWord = typedWord;
        this.correctedWord = correctedWord;
        this.sourceWord = sourceWord;
        this.valid = true;
        this.displayWord = displayWord;
        this.score = score;
    }

    private boolean isSameWord() {
        return TextUtils.equals(this.typedWord, this.correctedWord);
    }

    public void invalidate() {
        this.valid = false;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * This is true only when the word is valid and the corrected word is non-empty and differs
     * from the typed word.
     */
    public boolean shouldAutoCorrect() {
        return this.valid
                && !TextUtils.isEmpty(this.correctedWord)
                && !isSameWord();
    }
}
