/*
 * Measures text and fits it into a pixel width. getScaleToFit compares measureText against a limit
 * to get a horizontal scale factor, ellipsizeToWidth adds a middle ellipsis when that factor would
 * drop below a floor, and fitsWidth tests a string against a width minus two margins, allowing a
 * squeeze down to 0.8. measureText swaps the paint's typeface only for the measurement, while
 * getScaleToFit and fitsWidth leave a changed text scale on the paint they are given. isUrlLike is
 * a separate heuristic over the text's trailing run of characters.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.TextWidthUtils;
import com.bralerix.application.AppHelper;
import com.qisiemoji.inputmethod.R;

public class TextFitter {

    public static float getScaleToFit(TextView textView, int max_width) {
        textView.getPaint().setTextScaleX(1);
        int textWidth = measureText(textView.getText(), textView.getPaint());
        // Example: 200 px of text against a 150 px limit gives 0.75; text that already fits gives
        // 1.
        return textWidth > max_width ? (float) max_width / textWidth : 1;
    }

    public static int measureText(CharSequence text, TextPaint textPaint) {
        int width = 0;
        if (!TextUtils.isEmpty(text)) {
            Typeface originalTypeface = textPaint.getTypeface();
            textPaint.setTypeface(resolveTypeface(text));
            int widths_length = text.length();
            float[] widths = new float[widths_length];
            widths_length = textPaint.getTextWidths(text, 0, widths_length, widths);
            for (int index = 0; index < widths_length; ++index) {
                // Each glyph width is rounded up, so 10.0 and 10.2 both count as 11; the sum can
                // exceed the drawn width by up to one pixel per glyph.
                width += Math.round(widths[index] + 0.5f);
            }
            textPaint.setTypeface(originalTypeface);
        }
        return width;
    }


    public static void ellipsizeToWidth(TextView textView, int max_width, float min_sx) {
        CharSequence text = textView.getText();
        TextPaint textPaint = textView.getPaint();
        float scaleX = getScaleToFit(textView, max_width);
        // Example: limit 100, floor 0.8, needed scale 0.5; the text is cut to 125 px so that at
        // scale 0.8 it fills the 100 px.
        if (scaleX < min_sx) {
            float ellipsizeWidth = max_width / min_sx;
            CharSequence ellipsized = TextUtils.ellipsize(text, textPaint, ellipsizeWidth,
                    TextUtils.TruncateAt.MIDDLE);
            float ellipsizedWidth = measureText(ellipsized, textPaint);
            // If the rounded-up measurement still reaches the target, ellipsize again to a
            // narrower target: with target 125 and measured 130 the retry uses 2*125-130-2 = 118.
            if (ellipsizeWidth <= ellipsizedWidth) {
                ellipsized = TextUtils.ellipsize(text, textPaint, 2 * ellipsizeWidth
                        - ellipsizedWidth - 2, TextUtils.TruncateAt.MIDDLE);
            }
            textView.setText(ellipsized);
        }
        // The scale never goes below the floor; scaleX was computed from the uncut text, so after
        // ellipsizing this resolves to min_sx.
        textView.setTextScaleX(Math.max(scaleX, min_sx));
    }

    public static boolean fitsWidth(int maxWidth, String text, Paint paint) {
        Context context = AppHelper.getContext();
        int workWidth = maxWidth - (int) context.getResources()
                .getDimension(R.dimen.language_on_spacebar_horizontal_margin) * 2;
        paint.setTextScaleX(1.0f);
        float textWidth = TextWidthUtils.getStringWidth(text, paint);
        if (textWidth < workWidth)
            return true;
        // Example with a 100 px work width: 110 px of text gives about 0.91 and is re-measured at
        // that scale, while 130 px gives about 0.77 and is rejected.
        final float scaleX = (float) workWidth / textWidth;
        if (scaleX < 0.8f)
            return false;
        paint.setTextScaleX(scaleX);
        return TextWidthUtils.getStringWidth(text, paint) < workWidth;
    }

    public static boolean isUrlLike(CharSequence cs) {
        final int length = cs.length();
        if (length == 0)
            return false;
        int cp = 0;
        boolean isSuspicious = false;
        boolean hasSlash = false;
        int nbSlash = 0;
        int nbWs = 0;
        // Walk backwards from the end while the code points stay within '.'..'z'
        int i = length;
        for (; i > 0; ) {
            cp = Character.codePointBefore(cs, i);
            if (cp < '.' || cp > 'z')
                break;
            if ('.' == cp)
                isSuspicious = true;
            if ('/' == cp) {
                hasSlash = true;
                if (2 == ++nbSlash)
                    return true;
            } else {
                nbSlash = 0;
            }
            if ('w' == cp)
                ++nbWs;
            else
                nbWs = 0;
            i = Character.offsetByCodePoints(cs, i, -1);
        }

        if (nbWs >= 3 && isSuspicious)
            return true;
        // A run starting with a single slash at the text start or after whitespace, such as /home,
        // counts; after a break, cp holds the code point that stopped the scan.
        if (1 == nbSlash && (0 == i || Character.isWhitespace(cp)))
            return true;

        return isSuspicious && hasSlash;
    }

    /**
     * Only a SpannableString is inspected; its first StyleSpan picks the bold face when its style
     * is exactly BOLD, and italic, bold-italic or any other text falls back to DEFAULT.
     */
    private static Typeface resolveTypeface(CharSequence text) {
        Typeface originalTypeface;
        if (!(text instanceof SpannableString)) {
            originalTypeface = Typeface.DEFAULT;
        } else {
            StyleSpan[] spans = ((SpannableString) text).getSpans(0, text.length(), StyleSpan.class);
            if (spans.length == 0) {
                originalTypeface = Typeface.DEFAULT;
            } else {
                originalTypeface = spans[0].getStyle() == Typeface.BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
        }
        return originalTypeface;
    }

}
