package com.bralerix.inputmethod.keyboard.ui.presenter.common;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Presenter of a board that covers the keys (emoji, menu). refresh runs each time the board is
 * shown and clears what the key press that opened it left on the keyboard.
 */
public class KeyboardController extends BaseItemView {

    @Override
    protected void bind(Object module) {

    }

    public void refresh() {
        KeyboardView keyboardView = KeyboardHelper.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.dismissPreview();
            keyboardView.invalidateAllKeys();
        }
    }
}
