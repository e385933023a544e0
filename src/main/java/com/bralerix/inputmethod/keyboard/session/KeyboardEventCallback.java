/*
 * When the keyboard window is hidden, any key preview still on screen is dismissed.
 */
package com.bralerix.inputmethod.keyboard.session;

import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardUiListener;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * A hidden keyboard window leaves no key preview up.
 */
public class KeyboardEventCallback implements KeyboardUiListener {

    @Override
    public void onWindowHidden() {
        final KeyboardView keyboardView = KeyboardHelper.getKeyboardView();
        // This is null when no keyboard view has been created yet.
        if (keyboardView != null) {
            keyboardView.dismissPreview();
        }
    }
}
