package com.bralerix.inputmethod.keyboard.input;

// State machine to indicate the previous key was input as a space.
public enum SpaceState {
    /**
     * NONE is the plain state; the others qualify a preceding space.
     */
    NONE,
    DOUBLE,
    SWAP_PUNCTUATION,
    WEAK,
    PHANTOM
}
