package com.bralerix.inputmethod.keyboard.ui.module.handler;

import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.greenrobot.eventbus.EventBus;

/**
 * The keyboard's ActionListener. A key code gets its feedback here and goes on as a
 * KEYBOARD_CODE_INPUT event (kind = code, delay = repeat count, flag = single pointer), which the
 * KeyEventHandler turns into input; texts go straight to the input logic.
 */
public class ActionHandler extends BaseItemView implements ActionListener {

    @Override
    protected void bind(Object attrs) {

    }

    @Override
    public void onCodeInput(int code, Key key, int repeatCount, boolean isSinglePointer) {
        if (repeatCount == 0) {
            AudioHapticManager.getInstance().onKeyPressed(code, itemView);
        }
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_INPUT,
                new EventMsg.EventData(code, repeatCount, isSinglePointer)));
    }

    /**
     * The position is carried by the pointer tracker's own events; nothing more is typed here.
     */
    @Override
    public void onCodePosition(int code, int x, int y, boolean isRepeat) {
    }

    @Override
    public void onCodeFlag(int code, boolean withSliding) {
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_RELEASE,
                new EventMsg.EventData(code, 0, withSliding)));
    }

    @Override
    public void commitText(String text) {
        InputLogic.getInstance().commitText(text);
    }

    @Override
    public void onTextInput(String text) {
        AudioHapticManager.getInstance().onKeyPressed(-4, itemView);
        InputLogic.getInstance().commitTyped(text);
    }

    @Override
    public void onDismissed() {
        if (itemView != null) {
            ((KeyboardView) itemView).dismissPreview();
        }
    }
}
