/*
 * A LinearLayout whose non-exact side is computed from the exact side by a width-to-height ratio.
 * The ratio comes from XML attributes; both constructors take an AttributeSet. A ratio of 0 leaves
 * LinearLayout measuring unchanged.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralerix.util.StringUtils;
import com.qisiemoji.inputmethod.R;

public class RatioLinearLayout extends LinearLayout {
    /**
     * Width over height, padding excluded; 0 disables the ratio.
     */
    private float ratio = 0f;

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.RatioLinearLayout);
        // Reads the first attribute of the RatioLinearLayout styleable, defaulting to 0.
        ratio = attributes.getFloat(0, 0f);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // Example: an exact width of 480 and ratio 2 with no padding give an exact height of
            // 240.
            int size = (int) ((width / ratio) + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // Used only when the height is exact and the width is not; if both are exact, both
            // specs pass through unchanged.
            int size = (int) ((height * ratio) + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        // The value is applied on the next measure pass.
        this.ratio = ratio;
    }
}
