package com.bralerix.util;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerUtils {

    /**
     * True when the point, in the coordinates of the view's parent, lies inside the view.
     */
    public static boolean canSwipeView(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        float tx = view.getTranslationX();
        float ty = view.getTranslationY();
        int left = (int) (view.getLeft() + tx + 0.5f);
        int top = (int) (view.getTop() + ty + 0.5f);
        return x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight();
    }

    /**
     * Settings for a fixed-size grid: items keep their size, and changed items are not cross-faded.
     */
    public static void configure(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
