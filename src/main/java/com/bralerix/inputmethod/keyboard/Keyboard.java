package com.bralerix.inputmethod.keyboard;

import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

/**
 * A keyboard of a layout set, as put on the main keyboard view.
 */
public class Keyboard extends KeyboardLayout {
    public Keyboard(KeyboardParams params) {
        super(params);
    }
}
