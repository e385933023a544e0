/*
 * A text view that fixes its non-exact dimension from the exact one using a width-to-height ratio
 * taken from attributes or setRatio. When neither dimension is exact, or both are, or the ratio is
 * 0, it measures as a plain AppCompatTextView.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bralerix.util.StringUtils;
import com.qisiemoji.inputmethod.R;

public class RatioTextView extends AppCompatTextView {
    /**
     * Width divided by height of the padded-in content area.
     */
    private float ratio = 0.0f;

    public RatioTextView(Context context) {
        this(context, null);
    }

    public RatioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RatioTextView);
        // Passing the field as the default keeps 0 when the attribute is absent.
        ratio = attributes.getFloat(0, ratio);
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
            // Example: an exact width of 200 and ratio 4 with no padding give an exact height of
            // (int)(50 + 0.5) = 50.
            int size = (int) ((width / ratio) + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // The horizontal padding is added back so the ratio applies to the content, not the
            // whole view.
            int size = (int) ((height * ratio) + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        // Takes effect the next time the view is measured.
        this.ratio = ratio;
    }
}
