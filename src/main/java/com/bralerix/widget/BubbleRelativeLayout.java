/*
 * Draws a speech-bubble background behind a RelativeLayout's children: a rounded rectangle plus a
 * triangular leg on one edge. The sizes, colours and corner radius are static fields, read from
 * XML attributes in readAttributes. Because they are static, each inflated instance overwrites the
 * values used by every other instance. readAttributes also prepares the leg path and two paints
 * once. onDraw rebuilds the bubble path on each pass and draws it twice: first as a filled shape
 * with a shadow, then slightly shrunk in the border colour.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qisiemoji.inputmethod.R;

public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }

    public static int legSize;
    public static int legPadding;
    public static float strokeWidth;
    public static float cornerRadius;
    public static int backgroundColor;
    public static int borderColor;

    static {
        legSize = 30;
        legPadding = 30;
        strokeWidth = 2;
        cornerRadius = 8;
        backgroundColor = Color.argb(100, 0, 0, 0);
        borderColor = Color.WHITE;
    }

    /**
     * Initialised after the static block, so it starts at 30 + 30 = 60. It is recomputed whenever
     * attributes are read.
     */
    public static float legSpan = legSize + legPadding;
    private Paint gradientPaint = null;
    private final Path bubblePath = new Path();
    private final Path legPath = new Path();
    private final Paint fillPaint = new Paint(Paint.DITHER_FLAG);
    private float legRatio = 0.75f;
    private BubbleLegOrientation legOrientation = BubbleLegOrientation.LEFT;

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A view group skips onDraw unless told otherwise, and the bubble is drawn there.
        setWillNotDraw(false);
        readAttributes(context, attrs);
    }

    /**
     * Rotates the leg, which points left at the origin, toward the chosen edge and then moves it
     * there. Along that edge its offset is min(legSpan, extent - legSpan). With the default
     * legSpan of 60 and a height of 200, the offset is min(60, 140) = 60. legRatio is below
     * legSpan with the default values, so max equals legSpan.
     */
    private Matrix computeLegMatrix(float width, float height) {
        float max = Math.max(legRatio, legSpan);
        float dx = 0f;
        float dy = Math.min(max, height - legSpan);
        Matrix matrix = new Matrix();
        switch (legOrientation) {
            case TOP:
                dx = Math.min(max, width - legSpan);
                dy = 0f;
                matrix.postRotate(90f);
                break;
            case RIGHT:
                dx = width;
                dy = Math.min(max, height - legSpan);
                matrix.postRotate(180f);
                break;
            case BOTTOM:
                dx = Math.min(max, width - legSpan);
                dy = height;
                matrix.postRotate(270f);
                break;
            default:
                // 图标总是靠左
                break;
        }
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * Triangle with its tip at the origin and its base 1.5 × legSize to the right. With legSize
     * 30, the base runs from (45, -20) to (45, 20). The path is appended to, not reset, so it must
     * be built only once.
     */
    private void buildLegPath() {
        legPath.moveTo(0, 0);
        legPath.lineTo(legSize * 1.5f, -legSize / 1.5f);
        legPath.lineTo(legSize * 1.5f, legSize / 1.5f);
        legPath.close();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (attrs != null) {
            // Styleable indices 0 to 5 map to the background colour, leg size, stroke width,
            // corner radius, leg padding and border colour. Values that are absent keep the
            // current static values.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.bubble);
            try {
                legSize = ta.getDimensionPixelSize(1, legSize);
                backgroundColor = ta.getInt(0, backgroundColor);
                legPadding = ta.getDimensionPixelSize(4, legPadding);
                legSpan = legSize + legPadding;
                strokeWidth = ta.getFloat(2, strokeWidth);
                cornerRadius = ta.getFloat(3, cornerRadius);
                borderColor = ta.getInt(5, borderColor);
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        // A software layer is used because shadow layers on shapes are not rendered by the
        // hardware renderer on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, fillPaint);

        // Copied before the shadow is added to fillPaint, so the border pass gets the corner
        // effect and fill style but no shadow.
        gradientPaint = new Paint(fillPaint);
        gradientPaint.setColor(borderColor);
        gradientPaint.setShader(new LinearGradient(100, 0, 100, 200, borderColor, borderColor, Shader.TileMode.CLAMP));
        // Replaces the layer paint set just above; the layer stays software.
        setLayerType(LAYER_TYPE_SOFTWARE, gradientPaint);
        fillPaint.setShadowLayer(2.0f, 2.0f, 5.0f, backgroundColor);
        buildLegPath();
        // Inset by legSize on every side, which matches the rounded rectangle drawn in onDraw, so
        // children stay inside the bubble.
        setPadding(legSize, legSize, legSize, legSize);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float w = canvas.getWidth();
        final float h = canvas.getHeight();
        bubblePath.rewind();
        bubblePath.addRoundRect(new RectF(legSize, legSize, w - legSize, h - legSize), cornerRadius, cornerRadius,
                Path.Direction.CW);
        bubblePath.addPath(legPath, computeLegMatrix(w, h));
        canvas.drawPath(bubblePath, fillPaint);
        // Shrinks about the centre before the second pass. With w = 200 and a stroke width of 2,
        // the scale is 0.99, so the border-coloured copy sits just inside the fill.
        canvas.scale((w - strokeWidth) / w, (h - strokeWidth) / h, w / 2f, h / 2f);
        canvas.drawPath(bubblePath, gradientPaint);
    }
}
