// Stand-in for the cropping view of the scissors library (com.lyft.android.scissors), not served here.
// It shows the bitmap given, fitted, draws the viewport (the largest centred frame of the width-to-height
// ratio set) and crop() returns the part of the bitmap inside that frame.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropBorderView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportRatio = 1f;
    private Bitmap bitmap;

    public CropBorderView(Context context) {
        this(context, null);
    }

    public CropBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
    }

    public void setViewportRatio(float ratio) {
        viewportRatio = ratio > 0 ? ratio : 1f;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /** The part of the bitmap inside the viewport, or null when no bitmap is shown. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        Rect frame = centredFrame(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    private Rect centredFrame(int width, int height) {
        int frameWidth = width;
        int frameHeight = Math.round(width / viewportRatio);
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = Math.min(width, Math.round(height * viewportRatio));
        }
        frameWidth = Math.max(1, frameWidth);
        frameHeight = Math.max(1, frameHeight);
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // the frame over the image as shown: the same share of it that crop() cuts out
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            getImageMatrix().mapRect(shown);
            Rect frame = centredFrame(bitmap.getWidth(), bitmap.getHeight());
            float scale = shown.width() / bitmap.getWidth();
            canvas.drawRect(getPaddingLeft() + shown.left + frame.left * scale,
                    getPaddingTop() + shown.top + frame.top * scale,
                    getPaddingLeft() + shown.left + frame.right * scale,
                    getPaddingTop() + shown.top + frame.bottom * scale, borderPaint);
        }
    }
}
