package com.bralerix.inputmethod.keyboard.sticker;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppHelper;
import com.bralerix.model.app.Sticker;
import com.bralerix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker packs downloaded to the device, in the user's order, kept as JSON in the pref
 * local_sticker_list.
 */
public class LocalStickerRepository {
    private static final String PREF_STICKERS = "local_sticker_list";
    private static final LocalStickerRepository INSTANCE = new LocalStickerRepository();

    private LocalStickerRepository() {
    }

    public static LocalStickerRepository getInstance() {
        return INSTANCE;
    }

    public synchronized List<Sticker> getStickers() {
        String json = PrefUtils.getString(AppHelper.getContext(), PREF_STICKERS, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            return LoganSquare.parseList(json, Sticker.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<Sticker> getLocalStickers() {
        return getStickers();
    }

    public synchronized void save(List<Sticker> stickers) {
        try {
            PrefUtils.putString(AppHelper.getContext(), PREF_STICKERS, LoganSquare.serialize(stickers, Sticker.class));
        } catch (Exception e) {
            // The stored list stays as it was.
        }
    }

    /**
     * Puts a pack first; a pack with the same key is replaced.
     */
    public synchronized void add(Sticker sticker) {
        List<Sticker> stickers = getStickers();
        stickers.remove(sticker);
        stickers.add(0, sticker);
        save(stickers);
    }
}
