package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.view.View;

/**
 * A panel of the keyboard menu: the view built for it, which the menu shows in its pop container.
 */
public class BasePopup {

    private final View contentView;

    public BasePopup(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getView() {
        return contentView;
    }
}
