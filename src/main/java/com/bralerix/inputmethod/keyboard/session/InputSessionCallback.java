package com.bralerix.inputmethod.keyboard.session;

import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardUiListener;

/**
 * Keeps the input logic in step with the editor: a new input view refreshes it, and cursor moves
 * made in the editor reach it.
 */
public class InputSessionCallback implements KeyboardUiListener {

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        InputLogic.getInstance().startInputView();
    }

    @Override
    public void onSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
        InputLogic.getInstance().handleCursorMove(newSelStart, newSelEnd);
    }
}
