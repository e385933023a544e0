/*
 * Registers one local receiver and sends its two actions down two paths. A refresh clears the
 * layout cache and, if the input view is on screen, restarts the input module on the current
 * editor. A hide asks the service to close its window. init must come before release; release
 * clears the service, so a broadcast that is still in flight after it only clears the cache.
 */
package com.bralerix.inputmethod.keyboard.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.support.v4.content.LocalBroadcastManager;

import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

/**
 * Lets the app's pages drive the keyboard while it runs: "action_refresh_keyboard" (a setting,
 * theme or font changed) rebuilds the keyboard, "action_hide_keybaord" hides it.
 */
public class InputHelper {
    public static final String ACTION_REFRESH_KEYBOARD = "action_refresh_keyboard";
    public static final String ACTION_HIDE_KEYBOARD = "action_hide_keybaord";

    private InputMethodService service;

    /**
     * The hide branch needs a non-null service because release sets the field to null.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_KEYBOARD.equals(intent.getAction())) {
                refreshKeyboard();
            } else if (ACTION_HIDE_KEYBOARD.equals(intent.getAction()) && service != null) {
                // Flags of 0 ask for the window to hide without the implicit-only or not-always
                // limits, so it closes even if the user opened it.
                service.requestHideSelf(0);
            }
        }
    };

    public void init(InputMethodService service) {
        this.service = service;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_KEYBOARD);
        filter.addAction(ACTION_HIDE_KEYBOARD);
        // The receiver is registered with the service as the context; release has to unregister
        // this same receiver object to stop delivery.
        LocalBroadcastManager.getInstance(service).registerReceiver(receiver, filter);
    }

    public void release() {
        // A second release, or a release with no init before it, does nothing here.
        if (service != null) {
            LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
            service = null;
        }
    }

    /** the keyboards are built again for the current editor, with the changed settings */
    private void refreshKeyboard() {
        // The cache is cleared even when the keyboard is hidden, so the next build picks up the
        // changed settings.
        KeyboardLayoutSet.clearKeyboardCache();
        final KeyboardModule board = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
        if (board != null && service != null && service.isInputViewShown()) {
            // startInput runs first so the rebuilt keyboard matches the editor that is focused
            // now.
            board.startInput(EditorInfoHolder.getInstance().getCurrentEditorInfo());
            board.refreshKeyboard();
        }
    }
}
