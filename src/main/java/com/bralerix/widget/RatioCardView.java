/*
 * A CardView that derives one side from the other using a width-to-height ratio, read from layout
 * attributes or set in code. onMeasure replaces the measure spec that is not EXACTLY with an
 * EXACTLY spec computed from the exact side, then lets CardView measure as usual. A ratio of zero,
 * the default, leaves measuring untouched.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.bralerix.util.StringUtils;
import com.qisiemoji.inputmethod.R;

public class RatioCardView extends CardView {
    /**
     * Width divided by height of the content area, padding excluded; zero turns the resizing off.
     */
    protected float ratio = 0f;

    public RatioCardView(Context context) {
        this(context, null);
    }

    public RatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RatioCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioCardView);
        // Reads the first attribute of the RatioCardView styleable and falls back to 0 when it is
        // absent.
        ratio = a.getFloat(0, 0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // Example: an exact width of 340 with 20 of left and right padding gives 300; with
            // ratio 1.5 that is 200 (200.5 truncated), plus vertical padding.
            int size = (int) ((width / ratio) + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            int size = (int) ((height * ratio) + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The new value is used on the next onMeasure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
