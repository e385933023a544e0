/*
 * Passes a single key's redraw request on to the bound view, cast to KeyboardView.
 */
package com.bralerix.inputmethod.keyboard.ui.module.handler;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Redraws the keys whose pressed state a pointer tracker changed.
 */
public class KeyDrawHandler extends BaseItemView {

    @Override
    protected void bind(Object attrs) {

    }

    public void invalidateKey(Key key) {
        // With no view bound, the request is quietly dropped instead of failing.
        if (itemView != null) {
            ((KeyboardView) itemView).invalidateKey(key);
        }
    }
}
