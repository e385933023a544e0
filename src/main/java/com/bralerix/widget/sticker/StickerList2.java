/*
 * Holds an ordered sticker list and writes it to LocalStickerRepository after each move or
 * removal. setStickers must be called first, and size treats a null list as empty.
 */
package com.bralerix.widget.sticker;

import com.bralerix.inputmethod.keyboard.sticker.LocalStickerRepository;
import com.bralerix.model.app.Sticker;

import java.util.List;

public class StickerList2 {

    private List<Sticker> stickers;

    public int size() {
        return stickers == null ? 0 : stickers.size();
    }

    public Sticker getSticker(int pos) {
        // Bounds are checked against size, so any index throws when no list is set.
        if (pos < 0 || pos >= size())
            throw new IndexOutOfBoundsException("index = " + pos);
        return stickers.get(pos);
    }

    public void moveSticker(int fromPos, int toPos) {
        if (fromPos == toPos) {
            return;
        }
        // Removing first shifts the later items; for example, moving 0 to 2 in [A, B, C] gives [B,
        // C, A].
        Sticker tmp = stickers.remove(fromPos);
        stickers.add(toPos, tmp);
        saveStickers();
    }

    public void setStickers(List<Sticker> stickers) {
        // The list is kept by reference, so later moves and removals also change the caller's
        // list.
        this.stickers = stickers;
    }

    public void saveStickers() {
        LocalStickerRepository.getInstance().save(stickers);
    }

    public void removeSticker(int position) {
        if (position < 0 || position >= size())
            throw new IndexOutOfBoundsException("index = " + position);
        stickers.remove(position);
        saveStickers();
    }
}
