package com.android.inputmethod.latin.utils;

import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Widths of text as drawn.
 */
public final class TextWidthUtils {
    private TextWidthUtils() {
    }

    /**
     * The width of the text drawn with the paint; 0 for empty text.
     */
    public static float getStringWidth(final String text, final Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return paint.measureText(text);
    }
}
