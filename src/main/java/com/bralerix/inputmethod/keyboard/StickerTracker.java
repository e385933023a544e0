package com.bralerix.inputmethod.keyboard;

import android.view.View;

import com.bralerix.model.Sticker2.StickerGroup;

/**
 * Reports which sticker page the user actually looked at.
 */
public final class StickerTracker {

    public interface TrackCallback {
        void onGroupShown(View contentView, StickerGroup group, String target, String section);
    }

    private StickerTracker() {
    }
}
