package com.bralerix.inputmethod.keyboard.ui.presenter.keyboard;

import android.view.View;

import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;

/**
 * Presenter of a one-hand side view. The side view fills the space the keyboard left free; a tap
 * on it moves the keyboard to that side.
 */
public class OneHandPresenter extends BaseItemView {
    private KeyboardModule module;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Option 1 keeps the keyboard on the left, so the free side is the right one.
            if (KeyboardPrefs.getOneHandOption() == 1) {
                KeyboardPrefs.setOneHandOptionAlternate();
            } else {
                KeyboardPrefs.resetOneHandOption();
            }
            if (module != null) {
                module.setOneHandMode();
            }
        }
    };

    @Override
    protected void bind(Object data) {
        module = (KeyboardModule) data;
        viewQuery.setOnClickListener(clickListener);
    }

    @Override
    protected void release() {
        viewQuery.setOnClickListener(null);
        module = null;
    }
}
