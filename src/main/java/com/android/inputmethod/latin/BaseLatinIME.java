/*
 * Subclass of InputMethodService whose two overrides, hideWindow and onStartInputView, only pass
 * their calls to the superclass unchanged.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

public class BaseLatinIME extends InputMethodService
{
    @Override
    public void hideWindow() {
        super.hideWindow();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
    }
}
