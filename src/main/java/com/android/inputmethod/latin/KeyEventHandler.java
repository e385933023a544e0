/*
 * Base for key handlers that route key codes to the running LatinIME singleton. isSpecialCode
 * decides which codes are function codes. handleFunctionKey then sends each known code one of
 * three ways: to the keyboard state as a key press, to a language switch that restarts the input
 * view, or to a mode switch. It returns false for any other code so the caller can handle it. The
 * remaining helpers read the current connection, editor and layout name fresh on each call.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

public abstract class KeyEventHandler {


    protected void sendChar(char keyChar) {
        LatinIME.getInstance().sendKeyChar(keyChar);
    }

    protected boolean isSpecialCode(int primaryCode) {
        // Every negative code except -5 is special, so -5, zero and positive codes all give false
        // here.
        return primaryCode < 0 && primaryCode != -5;
    }

    protected boolean handleFunctionKey(int primaryCode) {
        boolean handled;
        handled = true;
        // Every listed code returns true even when no keyboard state exists, so the caller treats
        // the key as consumed; only the default case gives false.
        switch (primaryCode) {
            case -17:
            case -16:
            case -15:
            case -14:
            case -11:
                KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
                if (keyboardState != null) {
                    // The code is wrapped in a key-press event with the remaining arguments fixed
                    // and handed to the keyboard state together with the current input type flags,
                    // so the state machine reacts to it like a pressed key.
                    keyboardState.onInputEvent(InputEvent.createKeyPress(primaryCode,0,null,-1,-1,false),null, InputLogic.getInstance().getInputTypeFlags());
                }
                break;
            case -10:
                // The language key: the next enabled language, and input starts again in it.
                LanguageManager.getInstance().switchToNextLanguage();
                LatinIME ime = LatinIME.getInstance();
                // Passing the current editor info back with restarting set to false makes the view
                // start again for the same field, now under the new language.
                ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
                break;
            case -7:
            case -1:
                // Consumed without further handling.
                break;

            case -26:
                KeyboardState keyboardState2 = KeyboardHelper.getKeyboardState();
                if (keyboardState2 != null) {
                    keyboardState2.switchToSecondaryMode();
                }
                break;

            case -25:
                KeyboardState currentKeyboardState = KeyboardHelper.getKeyboardState();
                if (currentKeyboardState != null) {
                    currentKeyboardState.switchToPrimaryMode();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Both getters ask LatinIME at call time instead of keeping a reference, so they follow the
     * field currently being edited.
     */
    protected InputConnection getInputConnection() {
        return LatinIME.getInstance().getCurrentInputConnection();
    }

    protected EditorInfo getEditorInfo() {
        return LatinIME.getInstance().getCurrentInputEditorInfo();
    }

    protected String getKeyboardLayoutName() {
        return KeyboardHelper.getCurrentLocaleString();
    }

}
