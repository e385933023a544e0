/*
 * Groups the callback interfaces of sticker group loading, saving and reordering; the private
 * constructor keeps the holder class from being created.
 */
package com.bralerix.inputmethod.keyboard;

import com.bralerix.model.Sticker2;

import java.util.List;

/**
 * Callbacks of the sticker management screen: loading, saving and reordering groups.
 */
public final class StickerCallbacks {
    private StickerCallbacks() {
    }

    public interface LoadCallback {
        void onGroupsLoaded(List<Sticker2.StickerGroup> groups);

        void onLoadFailed();
    }

    public interface SaveCallback {
        void onSaveFinished(boolean success);
    }

    /**
     * Receives the groups in their new order after a change.
     */
    public interface UpdateCallback {
        void onGroupsUpdated(List<Sticker2.StickerGroup> groups);
    }
}
