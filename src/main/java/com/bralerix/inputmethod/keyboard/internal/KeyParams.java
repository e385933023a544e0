package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

import com.bralerix.inputmethod.keyboard.KeyboardLayout;

/**
 * What a key label is drawn with: typeface, sizes (from the row height) and colours.
 */
public class KeyParams {
    /** label sizes as shares of the row height */
    private static final float LETTER_RATIO = 0.5f;
    private static final float LABEL_RATIO = 0.35f;
    private static final float HINT_RATIO = 0.25f;

    public Typeface typeface = Typeface.DEFAULT;
    public int letterSize;
    public int labelSize;
    public int hintLabelSize;
    public ColorStateList textColors;
    public int textShadowColor;
    public int textInactivatedColor;
    public int hintLetterColor;
    public int hintLabelColor;
    public int previewTextColor;
    /** extra height of a key preview label (the gap between rows) */
    public int labelExtraHeight;
    public String[] moreKeys;
    public int alpha = 255;

    /**
     * Sizes from the layout's row height, then the set values of the style over the current ones;
     * a null style changes only the sizes.
     */
    public void init(int labelExtraHeight, KeyStyle style, KeyboardLayout keyboard) {
        this.labelExtraHeight = labelExtraHeight;
        if (keyboard != null) {
            letterSize = (int) (keyboard.rowHeight * LETTER_RATIO);
            labelSize = (int) (keyboard.rowHeight * LABEL_RATIO);
            hintLabelSize = (int) (keyboard.rowHeight * HINT_RATIO);
        }
        if (style == null) {
            return;
        }
        if (style.typeface != null) {
            typeface = style.typeface;
        }
        if (style.textColors != null) {
            textColors = style.textColors;
        }
        if (style.textShadowColor != 0) {
            textShadowColor = style.textShadowColor;
        }
        if (style.textInactivatedColor != 0) {
            textInactivatedColor = style.textInactivatedColor;
        }
        if (style.hintLetterColor != 0) {
            hintLetterColor = style.hintLetterColor;
        }
        if (style.hintLabelColor != 0) {
            hintLabelColor = style.hintLabelColor;
        }
        if (style.previewTextColor != 0) {
            previewTextColor = style.previewTextColor;
        }
    }

    /**
     * A copy for a key with more keys: the preview label gets the extra height and the more keys.
     */
    public KeyParams forMoreKeys(int extraHeight, String[] moreKeys, KeyboardLayout keyboard) {
        final KeyParams params = new KeyParams();
        params.typeface = typeface;
        params.letterSize = letterSize;
        params.labelSize = labelSize;
        params.hintLabelSize = hintLabelSize;
        params.textColors = textColors;
        params.textShadowColor = textShadowColor;
        params.textInactivatedColor = textInactivatedColor;
        params.hintLetterColor = hintLetterColor;
        params.hintLabelColor = hintLabelColor;
        params.previewTextColor = previewTextColor;
        params.alpha = alpha;
        params.labelExtraHeight = extraHeight;
        params.moreKeys = moreKeys;
        return params;
    }
}
