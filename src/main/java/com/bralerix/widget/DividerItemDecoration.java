/*
 * Draws a solid colored bar under each RecyclerView item except the last one. getItemOffsets
 * reserves dividerHeight pixels below every item, and onDrawOver paints into that gap with the
 * shared Paint.
 */
package com.bralerix.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();
    private int dividerHeight;

    public DividerItemDecoration(int dividerColor, int height) {
        super();
        paint.setColor(dividerColor);
        dividerHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The space is reserved under every item, including the last, even though no bar is drawn
        // under the last one.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        // The bar spans the parent between its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        // no divider is drawn below the last child
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // For example, a child bottom of 120 with a height of 2 paints from 120 to 122.
            int top = child.getBottom();
            int bottom = top + dividerHeight;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
