/*
 * Shows the EmojiPopup content as a panel and keeps the popup so it can be released when the panel
 * closes.
 */
package com.bralerix.menu.view.pop.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.EmojiPopup;
import com.bralerix.menu.view.pop.BasePopChild;

/**
 * The menu's emoji style panel (EmojiPopup).
 */
public class StylePop extends BasePopChild {

    private EmojiPopup popup;

    @Override
    protected View createView(Context context) {
        popup = EmojiPopup.create(context);
        return popup.getContentView();
    }

    @Override
    public void onPopHidden(ViewGroup container) {
        super.onPopHidden(container);
        // The popup is released after its view is removed, then cleared so that a second hide does
        // not release it again.
        if (popup != null) {
            popup.release();
            popup = null;
        }
    }
}
