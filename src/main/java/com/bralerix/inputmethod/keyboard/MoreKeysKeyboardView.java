package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * The keyboard view of a key's more keys, shown over the main keyboard on a long press. It
 * draws its keys without the keyboard frame the main view draws around them.
 */
public class MoreKeysKeyboardView extends KeyboardView {
    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
