/*
 * Draws a three-step progress indicator: a horizontal line through the center and three white
 * circles placed at center minus circleInterval, at center, and at center plus circleInterval. The
 * current step gets the big radius; steps one and two show a check bitmap once passed, and the
 * others show their number. onDraw draws the connector first and then the circles left to right,
 * so the circles cover the line. Sizes come from dimension resources loaded in the constructor;
 * setStep stores the step and redraws.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bralerix.util.BitmapUtils;
import com.qisiemoji.inputmethod.R;

public class StepView extends View {

    /**
     * Shared by the line, the circles and the check bitmap; the numbers use textPaint.
     */
    private Paint circlePaint;
    private Paint textPaint;
    private Bitmap checkBitmap;

    private float smallRadius;
    private float bigRadius;
    private float smallTextSize;
    private float bigTextSize;
    private float lineLength;
    private float lineStrokeWidth;
    private float circleInterval;
    
    /**
     * One-based current step; other values are not rejected: 4 marks steps one and two done and
     * draws all three circles small.
     */
    private int step = 1;

    public StepView(Context context) {
        this(context, null, 0);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        smallRadius = getResources().getDimension(R.dimen.step_view_radius_small);
        bigRadius = getResources().getDimension(R.dimen.step_view_radius_big);
        smallTextSize = getResources().getDimension(R.dimen.step_view_text_size_small);
        bigTextSize = getResources().getDimension(R.dimen.step_view_text_size_big);
        lineLength = getResources().getDimension(R.dimen.step_view_line_length);
        lineStrokeWidth = getResources().getDimension(R.dimen.step_view_line_stroke_width);
        circleInterval = getResources().getDimension(R.dimen.step_circle_interval);


        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        // Lets the same white paint draw the connector; drawLine always strokes, so the FILL style
        // does not affect it.
        circlePaint.setStrokeWidth(lineStrokeWidth);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Numbers use the primary color, so they show on the white circles.
        textPaint.setColor(getResources().getColor(R.color.primary_color));

        checkBitmap = BitmapUtils.loadBitmap(getResources(), R.drawable.ic_finish);
    }

    private void drawConnector(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Example: a width of 600 and a lineLength of 400 place the line from x 100 to x 500 at
        // mid-height.
        float startX = (w - lineLength) / 2;
        float endX = startX + lineLength;
        float startY = h / 2;
        float endY = h / 2;
        canvas.drawLine(startX, startY, endX, endY, circlePaint);
    }

    private void drawStepOne(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Step one's number always uses the big text size, unlike steps two and three.
        textPaint.setTextSize(bigTextSize);
        float radius = step == 1 ? bigRadius : smallRadius;
        canvas.drawCircle(w / 2 - circleInterval, h / 2, radius, circlePaint);
        if(step > 1) {
            // Centers the check bitmap on the left circle by shifting the centered position left
            // by circleInterval.
            float x = (w - checkBitmap.getWidth()) / 2 - circleInterval;
            float y = (h - checkBitmap.getHeight()) / 2;
            canvas.drawBitmap(checkBitmap, x, y, circlePaint);
        } else {
            float textX = (w - textPaint.measureText("1")) / 2 - circleInterval;
            Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so this baseline centers the glyphs
            // vertically: ascent -30 and descent 8 give h / 2 + 11.
            float textY = h / 2 + (Math.abs(textMetrics.ascent) - textMetrics.descent) / 2;
            canvas.drawText("1", textX, textY, textPaint);
        }
    }

    private void drawStepTwo(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius;
        if(step == 2) {
            radius = bigRadius;
            // The size is set before measureText so the horizontal centering uses the size
            // actually drawn.
            textPaint.setTextSize(bigTextSize);
        } else {
            radius = smallRadius;
            textPaint.setTextSize(smallTextSize);
        }
        canvas.drawCircle(w / 2, h / 2, radius, circlePaint);
        // Step two shows a check only once the current step is past it.
        if(step > 2) {
            float x = (w - checkBitmap.getWidth()) / 2;
            float y = (h - checkBitmap.getHeight()) / 2;
            canvas.drawBitmap(checkBitmap, x, y, circlePaint);
        } else {
            float textX = (w - textPaint.measureText("2")) / 2;
            Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
            float textY = h / 2 + (Math.abs(textMetrics.ascent) - textMetrics.descent) / 2;
            canvas.drawText("2", textX, textY, textPaint);
        }
    }

    private void drawStepThree(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius;
        if(step == 3) {
            radius = bigRadius;
            textPaint.setTextSize(bigTextSize);
        } else {
            radius = smallRadius;
            textPaint.setTextSize(smallTextSize);
        }
        canvas.drawCircle(w / 2 + circleInterval, h / 2, radius, circlePaint);
        // Step three never shows a check; its number is always drawn.
        float x = (w - textPaint.measureText("3")) / 2 + circleInterval;
        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        float textY = h / 2 + (Math.abs(textMetrics.ascent) - textMetrics.descent) / 2;
        canvas.drawText("3", x, textY, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawConnector(canvas);
        drawStepOne(canvas);
        drawStepTwo(canvas);
        // Each draw method sets the text size it needs, so their order does not change the text
        // sizes.
        drawStepThree(canvas);
    }

    public void setStep(int step) {
        this.step = step;
        // Only redraws; the view size does not depend on the step, so no layout is requested.
        invalidate();
    }
}
