package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.Sticker2ContainerLayout;

/**
 * Sticker tab of the function container: the sticker groups with their tabs, as on the sticker
 * board. The groups load each time the tab is shown and are dropped when it is left.
 */
public class StickerView extends OnlineView {
    private Sticker2ContainerLayout stickerContainer;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabLabelColor(int labelColor) {
        // The group tabs are icons, tinted by the sticker container itself.
    }

    @Override
    public void setup() {
        super.setup();
        stickerContainer = new Sticker2ContainerLayout(getContext());
        addView(stickerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showContent() {
        super.showContent();
        stickerContainer.show();
    }

    /**
     * Stickers are listed by group; a keyword opens the tab on the groups.
     */
    @Override
    public void search(String keyword, String entrance) {
        showContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        stickerContainer.destroy();
    }

    @Override
    public void release() {
        super.release();
        stickerContainer.clearMemory();
    }
}
