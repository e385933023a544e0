package com.bralerix.inputmethod.keyboard.ui.presenter.keyboard;

import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Presenter of the KeyboardView of the input board: puts a keyboard on the view and gives its
 * geometry to the input logic.
 */
public class KeyboardPresenter extends BaseItemView {
    private KeyboardView keyboardView;

    @Override
    protected void bind(Object module) {
        keyboardView = (KeyboardView) itemView;
    }

    /**
     * A null keyboard (no layout loaded yet) leaves the view as it is.
     */
    public void setKeyboard(Keyboard keyboard) {
        if (keyboard == null || keyboardView == null) {
            return;
        }
        keyboardView.setKeyboard(keyboard);
        InputLogic.getInstance().setKeyboard(keyboard);
    }

    public void refreshKeyboard() {
        if (keyboardView != null) {
            keyboardView.invalidateAllKeys();
        }
    }

    @Override
    protected void release() {
        if (keyboardView != null) {
            keyboardView.dismissPreview();
        }
    }
}
