package com.bralerix.inputmethod.keyboard.ui.module.handler;

import android.view.View;

import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.input.stats.KeyStats;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Turns the key codes the ActionHandlers post (KEYBOARD_CODE_INPUT) into input: function keys
 * (boards, modes) go to the keyboard state, every other code to the input logic as a key press.
 */
public class KeyEventHandler extends BaseItemView {
    private final FunctionKeys functionKeys = new FunctionKeys();

    /**
     * The view releases its handlers when it is detached; codes are taken again once it is
     * attached anew.
     */
    @Override
    protected void bind(Object attrs) {
        register();
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                register();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The view's own detach releases the handlers.
            }
        });
    }

    private void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMsg msg) {
        // Every keyboard view (the main one, more-keys panels) has a handler; only the main
        // keyboard's handler types, so a code is typed once whichever view sent it.
        if (msg.type != EventMsg.Type.KEYBOARD_CODE_INPUT || itemView != KeyboardHelper.getKeyboardView()) {
            return;
        }
        EventMsg.EventData data = (EventMsg.EventData) msg.payload;
        int code = data.kind;
        // Shift changes the keyboard state only: it types nothing.
        KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
        if ((code == KeyboardState.CODE_SHIFT || code == KeyboardState.CODE_SHIFT_KEY) && keyboardState != null) {
            keyboardState.onInputEvent(InputEvent.createKeyPress(code, -1, null, -1, -1, false), null,
                    InputLogic.getInstance().getInputTypeFlags());
        } else if (!functionKeys.handle(code)) {
            InputLogic.getInstance().handleInputEvent(InputEvent.createKeyPress(code, -1, null, -1, -1, data.delay > 0));
        }
        count(code);
    }

    /**
     * The typing statistics count the key: every key a type, and its own kind. (Counted after the
     * key, so that the language key's count outlives the restart of input it makes.)
     */
    private static void count(int code) {
        EfficiencyTracker tracker = EfficiencyTracker.getInstance();
        tracker.setStartTime(System.currentTimeMillis());
        tracker.incrementTypeCount();
        tracker.setTypedUsed(true);
        if (code == ' ') {
            KeyStats.recordSpace();
        } else if (code == -5) {
            KeyStats.recordDelete();
            tracker.deleteCount++;
        } else if (code == '\n') {
            KeyStats.recordEnter();
            tracker.enterCount++;
        } else if (code == KeyboardState.CODE_SHIFT || code == KeyboardState.CODE_SHIFT_KEY) {
            KeyStats.shiftCount++;
            tracker.shiftCount++;
        } else if (code == KeyboardState.CODE_EMOJI) {
            KeyStats.recordEmoji();
            tracker.emojiCount++;
        } else if (code == -10) {
            tracker.languageCount++;
        } else if (code > 0 && !Character.isLetterOrDigit(code)) {
            KeyStats.recordSymbol();
            tracker.symbolCount++;
        }
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }

    private static class FunctionKeys extends com.android.inputmethod.latin.KeyEventHandler {
        boolean handle(int code) {
            return isSpecialCode(code) && handleFunctionKey(code);
        }
    }
}
