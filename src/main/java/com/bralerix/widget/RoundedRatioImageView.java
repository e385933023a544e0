/*
 * Clips the image of a RatioImageView to a rounded rectangle. Each layout with a changed frame
 * creates a RoundRectShape once and resizes it. Each draw paints the image, then draws the shape
 * with a DST_IN paint so only the pixels under the shape remain. A hardware layer is requested so
 * the transfer mode composites against the view's own pixels.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;

import com.qisiemoji.inputmethod.R;

import java.util.Arrays;

public class RoundedRatioImageView extends RatioImageView {
    private Paint paint;
    private Shape shape;

    public RoundedRatioImageView(Context context) {
        this(context, null);
    }

    public RoundedRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // DST_IN keeps the existing image pixels only where the shape is drawn, which masks the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType exists from API 11, hence the version check.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the count taken before save also undoes any saves that super.onDraw leaves
        // behind.
        int sc = canvas.getSaveCount();
        canvas.save();

        super.onDraw(canvas);
        // Until the first changed layout the shape is null, and the image draws without clipping.
        if (shape != null) {
            shape.draw(canvas, paint);
        }
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (shape == null) {
                // All eight radii (x and y for each of four corners) use the same dimension.
                float radius = getResources().getDimension(R.dimen.news_image_radius);
                float[] radiusArr = new float[8];
                Arrays.fill(radiusArr, radius);
                shape = new RoundRectShape(radiusArr, null, null);
            }
            // Resizing on each changed layout keeps the mask matched to the current view size.
            shape.resize(getWidth(), getHeight());
        }
    }

    @Override
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
