package com.bralerix.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Expand/collapse arrow of an expandable row. From Lollipop on the icon change is animated
 * (AnimatedExpandableIndicator); before that the icon is swapped (SimpleExpandableIndicator).
 */
public class ExpandableItemIndicator extends FrameLayout {

    static abstract class Impl {
        public abstract void init(Context context, AttributeSet attrs, int defStyle, ExpandableItemIndicator view);

        public abstract void setExpandedState(boolean expanded, boolean animate);
    }

    private Impl impl;

    public ExpandableItemIndicator(Context context) {
        this(context, null);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new AnimatedExpandableIndicator();
        } else {
            impl = new SimpleExpandableIndicator();
        }
        impl.init(context, attrs, defStyle, this);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        impl.setExpandedState(expanded, animate);
    }
}
