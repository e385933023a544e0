/*
 * Opens the system keyboard picker once this screen first gains window focus, and finishes with
 * RESULT_OK when focus comes back after the picker closes.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

public class ChooseKeyboardActivity extends BaseActivity{
    private boolean windowFocused;

    /**
     * Once true, the next regain of focus finishes the screen instead of showing the picker again.
     */
    private boolean pickerShown = false;

    private Runnable showPickerRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethodPicker2();
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, ChooseKeyboardActivity.class);
    }

    @Override
    public String getPageName() {
        return "Choose Keyboard";
    }

    void showInputMethodPicker2() {
        pickerShown = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The picker takes focus away, which stores false in windowFocused. Regaining focus
        // afterwards differs from that stored value, so the screen finishes. Before the picker is
        // shown, any pending post is removed so only one picker request runs after 50 ms.
        if (hasFocus) {
            if (!pickerShown) {
                removeCallbacks(showPickerRunnable);
                postDelayed(showPickerRunnable, 50L);
            } else {
                if (windowFocused == hasFocus) {
                    return;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        windowFocused = hasFocus;
    }
}
