package com.bralerix.inputmethod.keyboard.session;

import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardUiListener;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the input logic in step with the editor: a new input view refreshes it, and cursor moves
 * made in the editor reach it.
 */
public class InputSessionCallback implements KeyboardUiListener {

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        InputLogic.getInstance().startInputView();
        // the strip and the entries follow the new editor
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_REFRESH));
    }

    @Override
    public void onSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
        InputLogic.getInstance().handleCursorMove(newSelStart, newSelEnd);
    }
}
