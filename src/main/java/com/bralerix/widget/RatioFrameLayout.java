/*
 * A FrameLayout that keeps a width-to-height ratio, defaulting to 1 (square). It measures like the
 * other ratio widgets, except that a second attribute lets an exact width override an exact height
 * too. setRatio requests layout, so a change shows on the next pass.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralerix.util.StringUtils;
import com.qisiemoji.inputmethod.R;

public class RatioFrameLayout extends FrameLayout {
    private float ratio = 1.0f;
    /**
     * When true, an EXACTLY width wins even if the parent also fixed the height; read once from
     * attributes.
     */
    private final boolean forceRatio;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ratio = attributes.getFloat(0, ratio);
        forceRatio = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Width has priority: when both sides are exact and forceRatio is set, this branch runs
        // and the width-from-height branch is skipped.
        if (widthMode == MeasureSpec.EXACTLY && (heightMode != MeasureSpec.EXACTLY || forceRatio)
                && !StringUtils.isEqual(ratio, 0f)) {
            int size = (int) ((width / ratio) + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // Example: an exact height of 100, no padding and ratio 1.0 give a width of (int)(100
            // + 0.5) = 100.
            int size = (int) ((height * ratio) + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
