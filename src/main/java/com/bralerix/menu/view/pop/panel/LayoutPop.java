package com.bralerix.menu.view.pop.panel;

import android.content.Context;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.LayoutPopup;
import com.bralerix.menu.view.pop.BasePopChild;

/**
 * The menu's keyboard layout panel: normal, split or one-handed (LayoutPopup).
 */
public class LayoutPop extends BasePopChild {

    @Override
    protected View createView(Context context) {
        return LayoutPopup.create(context).getContentView();
    }
}
