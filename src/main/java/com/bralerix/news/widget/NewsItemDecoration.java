/*
 * Reserves divider space below each row in getItemOffsets and paints a rectangle into that space
 * in onDraw. Both use isLast, so the last adapter row, any row without an adapter position, and
 * every row while no adapter is set get neither space nor line. Sizes are converted from dp to
 * pixels when they are set.
 */
package com.bralerix.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line under every row of a news list but the last. The height and the paddings are
 * given in dp; the paddings keep the line off the list's left and right edges.
 */
public class NewsItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint();
    private int dividerHeight;
    private int paddingLeft;
    private int paddingRight;

    public NewsItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        setDividerHeight(1);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setDividerHeight(int dp) {
        // Rounds to pixels but never below 1: 1 dp at density 0.4 rounds to 0 and is raised to 1,
        // while the paddings may round to 0.
        dividerHeight = Math.max(1, Math.round(dp * density));
    }

    public void setPaddingLeft(int dp) {
        paddingLeft = Math.round(dp * density);
    }

    public void setPaddingRight(int dp) {
        paddingRight = Math.round(dp * density);
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Compares with itemCount - 1, so with 5 items position 4 is last; a row whose position is
        // NO_POSITION is treated as last too.
        return adapter == null || position == RecyclerView.NO_POSITION
                || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Adds the row's translationY so that the line moves with the row while it is shifted
            // or animated.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
