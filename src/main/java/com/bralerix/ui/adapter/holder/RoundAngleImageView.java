/*
 * Makes an image look rounded by painting four corner patches in the app background color over it,
 * rather than clipping. Each patch is the area between a view corner and a quarter ellipse with
 * radii cornerRadiusX and cornerRadiusY, so the effect relies on the surrounding background having
 * that same color.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

/**
 * Covers the image corners with the background color so they look rounded
 */
public class RoundAngleImageView extends RatioImageView {

    /**
     * Default is 20. Views built in code scale it by screen density, truncated to an int, so
     * density 3 gives 60 px and density 2.625 gives 52. From XML the styleable values are read in
     * pixels, with an unscaled 20 px as the fallback.
     */
    private int cornerRadiusX = 20;
    private int cornerRadiusY = 20;
    private Paint maskPaint;
    private Paint cornerPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            cornerRadiusX = a.getDimensionPixelSize(0, cornerRadiusX);
            cornerRadiusY = a.getDimensionPixelSize(1, cornerRadiusY);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            cornerRadiusX *= density;
            cornerRadiusY *= density;
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(context.getResources().getColor(R.color.background_color));
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        maskPaint = new Paint();
        maskPaint.setXfermode(null);
    }

    /**
     * 画左上角
     */
    private void drawTopLeftCorner(Canvas canvas) {
        // The path runs from (0, ry) to the corner (0, 0), then to (rx, 0), then back along the
        // top-left quarter of an ellipse whose box is 2rx by 2ry. Closing it leaves only the area
        // outside the curve. Example: with 60 px radii the box spans 0 to 120 on both axes.
        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 画左下角
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        // Same shape moved to the bottom edge; the arc sweeps from the ellipse's bottom point to
        // its left point.
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 画右下角
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        // The arc goes from the ellipse's right point down to its bottom point.
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(),
                getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 画右上角
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        // The arc runs from the ellipse's top point to its right point.
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(),
                0 + cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the image first so the patches land on top of it; drawing them earlier would
        // leave the corners square.
        super.onDraw(canvas);
        drawTopLeftCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomRightCorner(canvas);
    }
}
