/*
 * Text view that reports its width and height to one optional callback after every layout pass,
 * worked out from the layout bounds; the setter replaces any earlier callback, and null turns
 * reporting off.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LayoutSensitiveTextView extends AppCompatTextView {
    OnLayoutCallback layoutCallback;

    public LayoutSensitiveTextView(Context context) {
        super(context, null);
    }

    public LayoutSensitiveTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutSensitiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires on every pass, whether or not the bounds changed; for example left 10 and right
        // 110 report width 100.
        if (layoutCallback != null) {
            layoutCallback.onLayoutChanged(right - left, bottom - top);
        }
    }

    public void setOnLayoutCallback(OnLayoutCallback callback) {
        layoutCallback = callback;
    }

    public interface OnLayoutCallback {
        void onLayoutChanged(int width, int height);
    }
}
