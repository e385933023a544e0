package com.bralerix.service;

import android.app.IntentService;
import android.content.Intent;

import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;

/**
 * Brings the sticker groups the partner app asks for (extra sticker_ids) into the keyboard's
 * sticker list, on a worker thread; the partner reads them back through InfoProvider. Once every
 * group asked for is in, the stickers count as synced.
 */
public class Sticker2Service extends IntentService {

    public Sticker2Service() {
        super("Sticker2Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] stickerIds = intent == null ? null : intent.getStringArrayExtra("sticker_ids");
        boolean synced = true;
        if (stickerIds != null) {
            StickerSuggestionManager manager = StickerSuggestionManager.getInstance();
            for (String key : stickerIds) {
                Sticker2.StickerGroup group = manager.fetchStickerGroup(key);
                if (group == null || !manager.upsertStickerGroup(getApplicationContext(), group, true)) {
                    synced = false;
                }
            }
        }
        AccountManager2.getInstance().setStickerSynced(synced);
    }
}
