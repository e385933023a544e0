package com.bralerix.menu.view.pop.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.QuickThemePopup;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.view.pop.BasePopChild;

/**
 * The menu's theme panel: the quick theme grid (QuickThemePopup).
 */
public class ThemePop extends BasePopChild {

    private QuickThemePopup popup;

    @Override
    protected View createView(Context context) {
        popup = QuickThemePopup.create(context, LatinIME.getInstance());
        return popup.getContentView();
    }

    @Override
    public void onPopHidden(ViewGroup container) {
        super.onPopHidden(container);
        if (popup != null) {
            // the grid stops following theme changes once it is off screen
            ThemeManager.getInstance().removeListener(popup);
            popup = null;
        }
    }
}
