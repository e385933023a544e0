package com.bralerix.inputmethod.keyboard.ui.presenter.keyboard;

import android.content.Context;

import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Presenter of the KeyboardView of the input board: puts a keyboard on the view and gives its
 * geometry to the input logic.
 */
public class KeyboardPresenter extends BaseItemView {
    private KeyboardView keyboardView;
    private KeyboardModule module;

    @Override
    protected void bind(Object module) {
        keyboardView = (KeyboardView) itemView;
        this.module = (KeyboardModule) module;
    }

    /**
     * A null keyboard (no layout loaded yet) leaves the view as it is.
     */
    public void setKeyboard(Keyboard keyboard) {
        if (keyboard == null || keyboardView == null) {
            return;
        }
        Context context = keyboardView.getContext();
        KeyboardLayoutSet layoutSet = module != null ? module.getKeyboardLayoutSet() : null;
        if (layoutSet != null && layoutSet.getWidth() != KeyboardPrefs.getKeyboardWidth(context.getResources(), context)) {
            // one-hand mode changed the board's width: the keyboards are built again for it
            KeyboardHelper.getController().reloadKeyboard();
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
