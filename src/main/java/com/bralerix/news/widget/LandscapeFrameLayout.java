package com.bralerix.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows its content in landscape inside a portrait area (the keyboard's window can't turn): when
 * the area is taller than wide, each child is laid out with width and height swapped and turned
 * by 90 degrees about its center, so that it fills the area on its side.
 */
public class LandscapeFrameLayout extends FrameLayout {

    public LandscapeFrameLayout(Context context) {
        super(context);
    }

    public LandscapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPortrait(int width, int height) {
        return height > width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (!isPortrait(width, height)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (!isPortrait(width, height)) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0);
            }
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int left = (width - height) / 2;
        int top = (height - width) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + height, top + width);
            child.setRotation(90);
        }
    }
}
