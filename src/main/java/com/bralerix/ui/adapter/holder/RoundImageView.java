/*
 * Draws a circular image. The current drawable is turned into a bitmap, wrapped in a clamped
 * BitmapShader scaled like center-crop, and painted as a circle over a filled disc inside a
 * stroked border ring. Image changes, border-width changes and size changes all go through
 * updateShader, which recomputes both radii and the shader matrix and then invalidates. Until the
 * constructor finishes, updateShader only records a pending update, which the constructor runs at
 * its end.
 */
package com.bralerix.ui.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

/**
 * Draws the image clipped to a circle with a border and a fill color
 */
@SuppressLint("AppCompatCustomView") public class RoundImageView extends RatioImageView {
    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private static final int defaultColor = Color.parseColor("#eeeeee");
    private final RectF viewRect = new RectF();
    private final RectF innerRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private int borderColor = defaultColor;
    private int borderWidth = 1;
    private int fillColor = defaultColor;
    private Bitmap sourceBitmap;
    private BitmapShader bitmapShader;
    private int bitmapHeight;
    private int bitmapWidth;
    private float imageRadius;
    private float borderRadius;
    /**
     * Neither flag has an initializer, so values written by overridden setters while the
     * superclass constructor runs are still there when this constructor resumes. The same holds
     * for sourceBitmap.
     */
    private boolean layoutDone;
    private boolean pendingUpdate;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass directly, because this class's setScaleType throws for anything but
        // CENTER_CROP.
        super.setScaleType(defaultScaleType);
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView,
                defStyleAttr, 0);
        // Styleable indices 0, 1 and 2 are border width, border color and fill color. Missing
        // values fall back to 1 px and defaultColor.
        borderWidth = attrArray.getDimensionPixelSize(0, 1);
        borderColor = attrArray.getColor(1, defaultColor);
        fillColor = attrArray.getColor(2, defaultColor);
        attrArray.recycle();
        // Only from here on does updateShader do real work; a drawable set during the super call
        // is shaded now.
        layoutDone = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    /**
     * A ColorDrawable, or a drawable without an intrinsic size, is rendered into a 1x1 bitmap,
     * which the clamped shader spreads over the whole circle. Other drawables are rendered at
     * their intrinsic size. Running out of memory
     * yields null, and then no image is drawn.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                Bitmap bitmap;
                if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                        || drawable.getIntrinsicHeight() <= 0) {
                    bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), bitmapConfig);
                }
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    private void updateShader() {
        // Nothing changes when there is no source bitmap.
        if (layoutDone) {
            if (sourceBitmap != null) {
                bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                imagePaint.setAntiAlias(true);
                imagePaint.setShader(bitmapShader);
                imagePaint.setColor(fillColor);
                borderPaint.setStyle(Paint.Style.FILL);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setAntiAlias(true);
                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(borderWidth);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(fillColor);
                bitmapHeight = sourceBitmap.getHeight();
                bitmapWidth = sourceBitmap.getWidth();
                innerRect.set(0F, 0F, getWidth(), getHeight());
                // Example: a 100 x 80 view with borderWidth 2 gives borderRadius min(39, 49) = 39,
                // a viewRect of 96 x 76 and imageRadius 38. onDraw then fills a disc of radius 37,
                // strokes the ring at 39 and paints the image at 38, all centered at (50, 40).
                borderRadius = Math.min((innerRect.height() - borderWidth) / 2F,
                        (innerRect.width() - borderWidth) / 2F);
                viewRect.set(borderWidth, borderWidth, innerRect.width() - borderWidth,
                        innerRect.height() - borderWidth);
                imageRadius = Math.min(viewRect.height() / 2F, viewRect.width() / 2F);
                updateShaderMatrix();
                invalidate();
            }
        } else {
            pendingUpdate = true;
        }
    }

    private void updateShaderMatrix() {
        float dx = 0F;
        float dy = 0F;
        float scale;
        shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying. A bitmap relatively wider than viewRect is
        // scaled to its height and centered horizontally; otherwise it is scaled to its width and
        // centered vertically. Example: a 200 x 100 bitmap in a 96 x 76 viewRect gives scale 0.76
        // and dx = (96 - 152) / 2 = -28. After rounding and adding the border offset, the
        // translation is (-25, 2).
        if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
            scale = viewRect.height() / (float) bitmapHeight;
            dx = (viewRect.width() - bitmapWidth * scale) * 0.5F;
        } else {
            scale = viewRect.width() / (float) bitmapWidth;
            dy = (viewRect.height() - bitmapHeight * scale) * 0.5F;
        }
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5F) + borderWidth,
                (int) (dy + 0.5F) + borderWidth);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn at all, since super.onDraw is never called.
        if (getDrawable() != null) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius - borderWidth,
                    fillPaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Only the paint color changes, so the shader and radii need no rebuild.
     */
    public void setBorderColor(int i) {
        if (i != borderColor) {
            borderColor = i;
            borderPaint.setColor(borderColor);
            invalidate();
        }
    }

    /**
     * The radii and the shader offset depend on the width, so a full rebuild follows.
     */
    public void setBorderWidth(int i) {
        if (i != borderWidth) {
            borderWidth = i;
            updateShader();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        sourceBitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        sourceBitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int i) {
        // super resolves the resource first, then its drawable is converted.
        super.setImageResource(i);
        sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any scale type other than CENTER_CROP throws; passing CENTER_CROP itself does nothing.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
