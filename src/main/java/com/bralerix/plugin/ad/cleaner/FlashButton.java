package com.bralerix.plugin.ad.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.qisiemoji.inputmethod.R;

public class FlashButton extends AppCompatButton {

    private int repeatCount = -1;
    private float sweepRange;
    private PorterDuffXfermode xfermode;
    private Paint paint;
    private Bitmap flashBitmap;
    private Bitmap maskBitmap;
    private float flashX;
    private boolean animating;
    private boolean pressed;
    private ValueAnimator flashAnimator;
    private boolean restartOnAttach;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.mg));
        flashX = -flashBitmap.getWidth();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public void startFlashAnimation() {
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        flashAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() < 0.3f) {
                    flashX = (-flashBitmap.getWidth()) + sweepRange * animation.getAnimatedFraction() * 3;
                    invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (animating) {
                    xfermode = new PorterDuffXfermode(pressed ?
                            PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
                } else {
                    animation.cancel();
                }
            }
        });
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1450).setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach) {
            restartOnAttach = false;
            startFlashAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (flashAnimator != null) {
            restartOnAttach = animating && flashAnimator.isRunning();
            animating = false;
            flashAnimator.cancel();
            flashAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null) {
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint,
                    Canvas.MATRIX_SAVE_FLAG |
                            Canvas.CLIP_SAVE_FLAG |
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG
            );

            canvas.drawBitmap(flashBitmap, flashX, 0, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);

            canvas.restoreToCount(layerId);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            float scale = (float) h / flashBitmap.getHeight();
            if (scale > 10) {
                return;
            }
            flashBitmap = resize(flashBitmap, (int) (scale * flashBitmap.getWidth()), h);
            sweepRange = w + flashBitmap.getWidth() * 2;
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            canvas.drawRect(new RectF(0, 0, w, h), paint);
        }
    }

    private Bitmap resize(Bitmap bitmap, float newWidth, float newHeight) {
        Bitmap resizedBitmap;
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / originWidth;
        float scaleHeigth = newHeight / originHeight;
        matrix.postScale(scaleWidth, scaleHeigth);
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);
        return resizedBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setRepeatCount(int count) {
        this.repeatCount = count;
    }
}
