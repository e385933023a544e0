/*
 * Binding registers the controller on the default EventBus, onPause and release unregister it, and
 * onResume registers it again. Each register and unregister step checks isRegistered first, so
 * repeated or out-of-order calls do no harm. Events arrive on the main thread and are routed by
 * their type field.
 */
package com.bralerix.inputmethod.keyboard.ui.module.keyboard;

import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Input controller of the root view. While the input view is shown it commits the text that
 * panels post (KEYBOARD_CODE_TEXT) and plays the key feedback they ask for
 * (KEYBOARD_CODE_FEEDBACK).
 */
public class KeyboardController extends BaseItemView {

    @Override
    protected void bind(Object data) {
        onResume();
    }

    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMsg msg) {
        if (msg.type == EventMsg.Type.KEYBOARD_CODE_TEXT) {
            // A null payload commits nothing; any other payload is committed as its String.valueOf
            // text.
            if (msg.payload != null) {
                InputLogic.getInstance().commitTyped(String.valueOf(msg.payload));
            }
        } else if (msg.type == EventMsg.Type.KEYBOARD_CODE_FEEDBACK) {
            // A feedback message must carry an EventData; its kind is the key code passed on
            // together with this view.
            EventMsg.EventData data = (EventMsg.EventData) msg.payload;
            AudioHapticManager.getInstance().onKeyPressed(data.kind, itemView);
        }
    }

    @Override
    protected void release() {
        onPause();
    }
}
