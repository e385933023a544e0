package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places views by pixel position inside their parent.
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    /**
     * Gives view the size w x h with its top-left corner at (x, y) of the parent, through the
     * margins of its layout params.
     */
    public static void placeViewAt(final View view, final int x, final int y, final int w, final int h) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = w;
            marginLayoutParams.height = h;
            marginLayoutParams.setMargins(x, y, 0, 0);
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
