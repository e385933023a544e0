/*
 * bind gives the attached view a shared click listener, and each tap opens the sticker board
 * module through KeyboardHelper.openModuleDefault.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

/**
 * Toolbar sticker icon: opens the sticker board.
 */
public class StickerHandler extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_STICKER);
        }
    };

    @Override
    public void bind(EntryModel model) {
        // The model is not read, so every entry of this kind behaves the same.
        viewQuery.setOnClickListener(clickListener);
    }
}
