package com.bralerix.ui;

import android.view.View;

import com.bralerix.model.Sticker2;

/**
 * Callbacks for a sticker group row: a click on the row opens the group, a click on its add
 * button adds the group to the user's own.
 */
public interface ItemClickListener2 {
    void onAddClick(View view, Sticker2.StickerGroup group);

    void onItemClick(View view, Sticker2.StickerGroup group, boolean selected);
}
