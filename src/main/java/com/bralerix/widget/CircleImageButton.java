/*
 * Image button whose background is normally a filled circle of a given colour. Any other
 * background drawable can also be used, and it is tracked in a field. The colour attribute takes
 * priority over the drawable attribute when both are set in XML. Selecting the button shows a
 * check icon, and deselecting it clears the image. A URI can be stored on the button but is never
 * used for drawing.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.qisiemoji.inputmethod.R;

public class CircleImageButton extends AppCompatImageButton {

    /**
     * Set only from the XML colour attribute; later setBackgroundColor calls don't update it, so
     * getBackgroundColor returns 0 when that attribute was never set.
     */
    private int backgroundColor;
    private Drawable backgroundDrawable;
    private Uri imageUri;

    public CircleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private Drawable createColorDrawable(int color) {
        return new CircleDrawable(color);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(
                attrs, R.styleable.CircleImageButton);
        if (attr.hasValue(0)) {
            this.backgroundColor = attr.getColor(0, Color.WHITE);
            setBackgroundColor(this.backgroundColor);
        } else if (attr.hasValue(1)) {
            setBackgroundDrawable(attr.getDrawable(1));
        }
        attr.recycle();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Uri getImagedUri() {
        return imageUri;
    }

    /**
     * Sent through setBackgroundDrawable so the backgroundDrawable field stays in step whichever
     * setter is used.
     */
    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour is turned into a circle drawable instead of a full rectangular fill.
        this.backgroundDrawable = createColorDrawable(color);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    public void setBackgroundColorRes(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
        super.setBackgroundDrawable(background);
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setImageResource(R.drawable.ic_generic_check);
        } else {
            setImageDrawable(null);
        }
        super.setSelected(selected);
    }

    /**
     * Fills the largest circle that fits centred in its bounds. The corners stay uncovered, which
     * is why getOpacity reports TRANSLUCENT.
     */
    public static class CircleDrawable extends Drawable {

        private final Paint paint;
        private int radius = 0;

        public CircleDrawable(int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Integer half of the shorter side, recomputed whenever the bounds change; 100 × 61
            // bounds give a radius of 30.
            radius = Math.min(bounds.width(), bounds.height()) / 2;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
