package com.android.inputmethod.latin.session;

/**
 * Identifies one suggestion query: the input mode it was typed in and the keyboard's key codes.
 */
public final class SessionId {
    /** the input mode; the native engine takes it as the input style */
    public final int value;
    public final int[] inputCodes;

    public SessionId(final int inputMode, final int[] inputCodes) {
        this.value = inputMode;
        this.inputCodes = inputCodes;
    }
}
