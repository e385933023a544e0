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
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeNotifier;

/**
 * Presenter of the KeyboardView of the input board: puts a keyboard on the view and gives its
 * geometry to the input logic; it redraws the view when a theme is applied.
 */
public class KeyboardPresenter extends BaseItemView implements ThemeNotifier.ThemeChangeListener {
    private KeyboardView keyboardView;
    private KeyboardModule module;

    @Override
    protected void bind(Object module) {
        keyboardView = (KeyboardView) itemView;
        this.module = (KeyboardModule) module;
        ThemeManager.getInstance().addListener(this);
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
            // the keys and the keyboard's background, in the theme applied now
            keyboardView.setBackground(ThemeManager.getInstance().getDrawable2("keyboardBackground"));
            keyboardView.invalidateAllKeys();
        }
    }

    /** A theme was applied (from the keyboard's menu or the app's theme pages). */
    @Override
    public void onThemeUpdated() {
        refreshKeyboard();
    }

    @Override
    protected void release() {
        ThemeManager.getInstance().removeListener(this);
        if (keyboardView != null) {
            keyboardView.dismissPreview();
        }
    }
}
