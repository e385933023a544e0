/*
 * Gets the system InputMethodManager from the given context once, at construction, and exposes it
 * as a final public field.
 */
package com.bralerix.inputmethod.compat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Holds the system input method manager.
 */
public class InputMethodHolder {
    public final InputMethodManager inputMethodManager;

    public InputMethodHolder(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
