/*
 * Every method has an empty default body, so an implementation such as KeyboardViewManager needs
 * only the callbacks it handles and silently ignores the rest.
 */
package com.bralerix.inputmethod.keyboard.ui.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * Receives the input method service's lifecycle, in the order LatinIME notifies its listeners. A
 * listener overrides only the calls it needs.
 */
public interface KeyboardUiListener {
    default void onCreate() {
    }

    default void onContextReady(Context context) {
    }

    default void onWindowShown() {
    }

    default void onWindowHidden() {
    }

    default void onFinishInput() {
    }

    default void onDestroy() {
    }

    default void onUnbindInput() {
    }

    default void onBindInput() {
    }

    /**
     * finishingInput tells whether the input itself is ending along with its view.
     */
    default void onFinishInputView(boolean finishingInput) {
    }

    /**
     * restarting is true when input restarts in the same editor rather than starting in a new one.
     */
    default void onStartInputView(EditorInfo info, boolean restarting) {
    }

    default void onStartInput(EditorInfo attribute, boolean restarting) {
    }

    default void onInputViewSet(View inputView) {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The first four values are the selection bounds before and after the change; the last two
     * bound the composing text.
     */
    default void onSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                    int candidatesStart, int candidatesEnd) {
    }

    default void onInputViewShown() {
    }

    default void onInputViewHidden() {
    }
}
