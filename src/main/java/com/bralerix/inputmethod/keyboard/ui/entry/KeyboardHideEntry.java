/*
 * An entry whose click hides the soft keyboard through the input method implementation of the
 * running LatinIME instance.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

public class KeyboardHideEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive while no LatinIME instance is available do nothing.
            if(LatinIME.getInstance() != null) {
                LatinIME.getInstance().getInputMethodImpl().hideSoftInput(0, null);
            }
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);
    }
}
