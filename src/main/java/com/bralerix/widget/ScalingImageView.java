/*
 * An image view whose height follows the current drawable's intrinsic aspect ratio at whatever
 * width the parent offers; with no drawable it measures normally.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ScalingImageView extends AppCompatImageView {
    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // Example: a 400x200 drawable gives ratio 2, so a width of 600 yields an exact height
            // of 300.
            float ratio = ((float) d.getIntrinsicWidth()) / ((float) d.getIntrinsicHeight());

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The cast truncates rather than rounds, unlike the Ratio widgets.
            int height = (int) (width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
