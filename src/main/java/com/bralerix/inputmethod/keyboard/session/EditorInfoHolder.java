package com.bralerix.inputmethod.keyboard.session;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.Keyboard;

/**
 * The editor the keyboard types into now (read from the input service) and the keyboard shown
 * for it.
 */
public final class EditorInfoHolder {
    private static final EditorInfoHolder INSTANCE = new EditorInfoHolder();

    private InputMethodService inputService;
    private Keyboard keyboard;

    private EditorInfoHolder() {
    }

    public static EditorInfoHolder getInstance() {
        return INSTANCE;
    }

    public void setInputService(InputMethodService inputService) {
        this.inputService = inputService;
    }

    /** the editor input goes to; null without a service */
    public EditorInfo getCurrentEditorInfo() {
        if (inputService == null) {
            return null;
        }
        return inputService.getCurrentInputEditorInfo();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
    }
}
