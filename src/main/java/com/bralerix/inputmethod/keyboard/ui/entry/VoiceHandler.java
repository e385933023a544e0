/*
 * bind gives the attached view a click listener that asks SubtypeSwitcher to start voice input for
 * the running LatinIME instance. VoiceSuggestionHandler inherits this unchanged.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

/**
 * Toolbar microphone icon: starts voice input.
 */
public class VoiceHandler extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no running service instance, the tap does nothing.
            if (LatinIME.getInstance() != null) {
                SubtypeSwitcher.getInstance().startVoiceInput(LatinIME.getInstance());
            }
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);
    }
}
