package com.android.inputmethod.latin;

/**
 * The word the composer held when it was committed, kept so the commit can be undone while it
 * is still active.
 */
public final class LastComposedWord {
    public final int[] codes;
    /** a copy of the composer's pointers, which the composer clears right after the commit */
    public final GestureBuffer inputPointers;
    public final String typedWord;
    public final String committedWord;
    public final String separatorString;
    public final String prevWord;
    public final int inputStyle;
    private boolean active = true;

    public LastComposedWord(final int[] codes, final GestureBuffer inputPointers,
            final String typedWord, final String committedWord, final String separatorString,
            final String prevWord, final int inputStyle) {
        this.codes = codes;
        this.inputPointers = new GestureBuffer(inputPointers.getSize());
        this.inputPointers.copyFrom(inputPointers);
        this.typedWord = typedWord;
        this.committedWord = committedWord;
        this.separatorString = separatorString;
        this.prevWord = prevWord;
        this.inputStyle = inputStyle;
    }

    /**
     * After this the commit can no longer be reverted.
     */
    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
