/*
 * An image view that sizes one side from the other with a width-to-height ratio and reports its
 * laid-out size to an optional listener. onMeasure turns the non-exact spec into an exact one
 * derived from the exact side. onLayout then passes the final width and height to the listener set
 * through setImageLoadCallback. Subclasses read and write ratio directly.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralerix.util.StringUtils;
import com.qisiemoji.inputmethod.R;

public class RatioImageView extends AppCompatImageView {
    /**
     * Width over height of the content area; 0 means no ratio is applied.
     */
    protected float ratio = 0f;

    public interface SizeChangedListener {
        void onSizeChanged(RatioImageView view, int w, int h);
    }

    /**
     * May be null; assigned only through setImageLoadCallback.
     */
    SizeChangedListener sizeCallback;


    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        ratio = a.getFloat(0, 0f);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every layout pass, not only when the size changed, so a listener can receive
        // the same size more than once.
        if (sizeCallback != null) {
            sizeCallback.onSizeChanged(this, right - left, bottom - top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // Adding 0.5 before the int cast rounds to nearest for positive sizes: a width of 300
            // with ratio 1.6 gives 187.5, which becomes 188.
            int size = (int) ((width / ratio) + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && !StringUtils.isEqual(ratio, 0f)) {
            // Example: an exact height of 200, ratio 0.75 and no padding give 150.5, which
            // truncates to 150.
            int size = (int) ((height * ratio) + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageLoadCallback(SizeChangedListener callback) {
        sizeCallback = callback;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
