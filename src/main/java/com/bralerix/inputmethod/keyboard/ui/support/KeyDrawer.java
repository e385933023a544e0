package com.bralerix.inputmethod.keyboard.ui.support;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.internal.KeyParams;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Paints keys for a KeyboardView, on a canvas already moved to the key's top left: the current
 * theme's key background (without a theme, a rounded one, darker while pressed) and the label
 * centred in the theme's key text colour, with the hint label in the top right corner. The view
 * gets the theme's keyboard background. An alpha of -1 takes the alpha of the key params
 * (background: opaque).
 */
public class KeyDrawer {
    private static final int BACKGROUND_NORMAL = 0xfff5f5f5;
    private static final int BACKGROUND_PRESSED = 0xffbdbdbd;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF keyRect = new RectF();
    private float keyPadding;
    private float cornerRadius;
    private boolean keysVisible = true;

    public void init(View view, AttributeSet attrs) {
        float density = view.getResources().getDisplayMetrics().density;
        keyPadding = 2 * density;
        cornerRadius = 4 * density;
        labelPaint.setTextAlign(Paint.Align.CENTER);
        if (ThemeManager.getInstance().getCurrentTheme() != null) {
            view.setBackground(ThemeManager.getInstance().getDrawable2("keyboardBackground"));
        }
    }

    public void drawKeyBackground(Key key, Canvas canvas, int alpha) {
        if (!keysVisible) {
            return;
        }
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        Drawable background = theme == null ? null
                : theme.getKeyDrawableWithState(key, ThemeManager.getInstance().getDrawable2("keyBackground"));
        if (background != null) {
            background.setState(key.getState());
            background.setAlpha(alpha == -1 ? 255 : alpha);
            background.setBounds((int) keyPadding, (int) keyPadding,
                    key.getWidth() - (int) keyPadding, key.getHeight() - (int) keyPadding);
            background.draw(canvas);
            return;
        }
        backgroundPaint.setColor(key.isPressed() ? BACKGROUND_PRESSED : BACKGROUND_NORMAL);
        backgroundPaint.setAlpha(alpha == -1 ? 255 : alpha);
        keyRect.set(keyPadding, keyPadding, key.getWidth() - keyPadding, key.getHeight() - keyPadding);
        canvas.drawRoundRect(keyRect, cornerRadius, cornerRadius, backgroundPaint);
    }

    /**
     * A single character is drawn at the letter size, a longer label at the label size.
     */
    public void drawKeyLabel(KeyboardLayout keyboard, Key key, Canvas canvas, KeyParams params, int alpha) {
        if (!keysVisible) {
            return;
        }
        int labelAlpha = alpha == -1 ? params.alpha : alpha;
        String label = key.getLabel();
        if (label != null) {
            labelPaint.setTypeface(params.typeface);
            labelPaint.setTextSize(label.codePointCount(0, label.length()) == 1 ? params.letterSize : params.labelSize);
            labelPaint.setColor(textColor(key, params));
            labelPaint.setAlpha(labelAlpha);
            float baseline = (key.getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2f;
            canvas.drawText(label, key.getWidth() / 2f, baseline, labelPaint);
        }
        String hint = key.getHintLabel();
        if (hint != null) {
            labelPaint.setTextSize(params.hintLabelSize);
            labelPaint.setColor(params.hintLetterColor != 0 ? params.hintLetterColor : Color.GRAY);
            labelPaint.setAlpha(labelAlpha);
            canvas.drawText(hint, key.getWidth() - keyPadding - params.hintLabelSize / 2f,
                    keyPadding - labelPaint.ascent(), labelPaint);
        }
    }

    private int textColor(Key key, KeyParams params) {
        ColorStateList colors = ThemeManager.getInstance().getCurrentTheme() != null
                ? ThemeManager.getInstance().getColorStateList("keyTextColor") : null;
        if (colors == null) {
            colors = params.textColors;
        }
        if (colors == null) {
            return Color.BLACK;
        }
        return colors.getColorForState(key.getState(), colors.getDefaultColor());
    }

    /**
     * The pass over the whole keyboard after its keys: while keys are hidden it clears the area
     * they cover.
     */
    public void drawKeyboard(KeyboardLayout keyboard, Canvas canvas) {
        if (!keysVisible) {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Shows or hides the keys (e.g. while a board lies over the keyboard) and redraws the view;
     * pressed also darkens the whole view.
     */
    public void updateState(View view, boolean pressed, boolean visible) {
        keysVisible = visible;
        view.setPressed(pressed);
        view.invalidate();
    }
}
