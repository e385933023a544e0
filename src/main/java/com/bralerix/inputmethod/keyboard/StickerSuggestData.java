package com.bralerix.inputmethod.keyboard;

import com.bralerix.model.Sticker2;

import java.util.List;

/**
 * A sticker suggestion for a typed keyword: the stickers to offer, how long to wait before the
 * popup shows, and the kind of suggestion (passed back when its stickers are removed).
 */
public class StickerSuggestData {
    public List<Sticker2> stickers;
    public String keyword;
    /** delay before the popup shows, ms */
    public int popDelay;
    /** 0 or 1 for suggestions shown while typing, 2 for tag suggestions */
    public int extra;

    /** Marks where the stickers come from ("recommend", "recommend_after_send", ...). */
    public void setSource(String source) {
        if (stickers == null) {
            return;
        }
        for (Sticker2 sticker : stickers) {
            if (sticker != null) {
                sticker.source = source;
            }
        }
    }
}
