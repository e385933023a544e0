package com.bralerix.inputmethod.keyboard;

import com.bralerix.model.Sticker2;

import java.util.List;

/**
 * Callbacks of the sticker group management page: loading, saving and removing groups.
 */
public final class GroupListeners {
    private GroupListeners() {
    }

    public interface LoadListener {
        void onGroupsLoaded(List<Sticker2.StickerGroup> groups);

        void onLoadFailed();
    }

    public interface SaveListener {
        void onSaveFinished(boolean success);
    }

    public interface RemoveListener {
        void onGroupRemoved(Sticker2.StickerGroup group);
    }
}
