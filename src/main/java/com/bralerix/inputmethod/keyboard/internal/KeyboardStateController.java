package com.bralerix.inputmethod.keyboard.internal;

import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.keyboard.KeyboardPresenter;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

/**
 * The keyboard state of the input board: takes its keyboards from the board's layout set and
 * puts them on the keyboard view through the presenter.
 */
public class KeyboardStateController extends KeyboardState {
    private final KeyboardPresenter presenter;

    public KeyboardStateController(KeyboardPresenter presenter) {
        this.presenter = presenter;
    }

    /** a new layout set was built for the editor: its base keyboard */
    public void reset() {
        final KeyboardLayoutSet layoutSet = getLayoutSet();
        baseElement = layoutSet != null ? layoutSet.getBaseElement() : KeyboardLayoutSet.ELEMENT_ALPHABET;
        switchToPrimaryMode();
    }

    @Override
    protected void setKeyboard(int elementId) {
        final KeyboardLayoutSet layoutSet = getLayoutSet();
        if (layoutSet == null) {
            return;
        }
        final Keyboard keyboard = layoutSet.getKeyboard(elementId);
        EditorInfoHolder.getInstance().setKeyboard(keyboard);
        presenter.setKeyboard(keyboard);
    }

    private static KeyboardLayoutSet getLayoutSet() {
        final KeyboardModule module = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
        return module != null ? module.getKeyboardLayoutSet() : null;
    }
}
