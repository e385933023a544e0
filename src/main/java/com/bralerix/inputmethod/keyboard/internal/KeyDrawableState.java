package com.bralerix.inputmethod.keyboard.internal;

/**
 * The state a key is drawn in (pressed, and the shift state of the keyboard), handed to icon lookups.
 */
public class KeyDrawableState {
    public boolean pressed;
    public boolean shifted;
}
