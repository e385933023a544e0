/*
 * Styles and lays out suggestion-strip words. It maps suggestion indices to strip slots and picks
 * each word's colour and bold or underline spans from the SuggestedWords flags. It also renders an
 * ellipsis bitmap shown under truncated text, and applies weights and theme backgrounds to strip
 * views. Colours are cached in static fields that start transparent, so loadThemeColors must run
 * after a theme change and before getSuggestionColor, or words keep transparent or stale colours.
 * The two spans are single shared instances reused for every styled word.
 */
package com.bralerix.inputmethod.keyboard.ui.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.bralerix.inputmethod.keyboard.ui.util.TextFitter;
import com.bralerix.keyboardtheme.ThemeManager;
import com.qisiemoji.inputmethod.R;

/**
 * Helpers for laying out and styling the suggestion strip.
 */
public class SuggestionStyler {
    private static final CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);
    private static final CharacterStyle underlineSpan = new UnderlineSpan();

    private static int autoCorrectColor = Color.TRANSPARENT;
    private static int typedWordColor = Color.TRANSPARENT;
    private static int suggestedColor = Color.TRANSPARENT;

    /**
     * With auto-correct on, index 1 (the correction) is primary; otherwise index 0 is. For
     * example, with countInStrip 5 and auto-correct on, index 1 maps to 2 and index 0 maps to 1.
     * Any other index is returned unchanged.
     */
    public static int getCenteredIndex(int index, SuggestedWords suggestedWords, int countInStrip) {
        // The primary word goes to the middle of the strip, the other one just left of it.
        int primaryIndex = 1;
        int secondaryIndex = 0;
        if (!suggestedWords.willAutoCorrect()) {
            primaryIndex = 0;
            secondaryIndex = 1;
        }
        if (index == primaryIndex) {
            index = countInStrip / 2;
        } else if (index == secondaryIndex) {
            index = countInStrip / 2 - 1;
        }
        return index;
    }

    /**
     * For an initial list that will auto-correct, any index gets the auto-correct colour and a
     * highlight is counted. For an initial list whose typed word is valid and is not a prediction,
     * it gets the typed-word colour. Otherwise a non-zero index gets the suggested colour, and
     * index 0 keeps the typed-word colour.
     */
    public static int getSuggestionColor(int index, SuggestedWords suggestedWords, boolean init, float alpha) {
        boolean other = index != 0 ;
        int color = typedWordColor;
        if (init && suggestedWords.willAutoCorrect()) {
            KeyboardAnalytics.incrementHighlightCount();
            color = autoCorrectColor;
        } else if (init && suggestedWords.typedWordValid && !suggestedWords.isPrediction) {
            color = typedWordColor;
        } else if (other) {
            color = suggestedColor;
        }

        // For obsolete lists, only non-first words are dimmed, by scaling the alpha channel. Alpha
        // 0.5 on an opaque colour gives (int)(255 × 0.5) = 127.
        if (suggestedWords.isObsolete && other) {
            return Color.argb((int) (Color.alpha(color) * alpha),
                    Color.red(color), Color.green(color), Color.blue(color));
        } else {
            return color;
        }
    }

    public static int getStripHeight(Context context) {
        // A null context yields a height of 0 instead of a dereference.
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
    }

    public static int getAvailableWidth(View view) {
        // Subtracts both paddings and also the measured height. For example, width 720, paddings
        // 10 and 10 and measured height 100 give 600.
        return view.getWidth() - view.getPaddingRight() - view.getPaddingLeft() - view.getMeasuredHeight();
    }

    public static Drawable createEllipsisDrawable(Resources resources, float textSize, int color) {
        Paint paint = new Paint();
        final String ellipsis = "\u2026";
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);

        Rect region = new Rect();
        paint.getTextBounds(ellipsis, 0, ellipsis.length(), region);

        // Adding 0.5 before rounding gives slack around the glyph; for example, a 10 px wide bound
        // becomes 11.
        final int w = Math.round(region.width() + 0.5f);
        final int h = Math.round(region.height() + 0.5f);

        // The bitmap is 1.5 times the glyph height. With centre alignment, the text is drawn at x
        // = w/2 with its baseline at y = h, which leaves half a glyph of space below the baseline.
        Bitmap bitmap = Bitmap.createBitmap(w, h * 3/2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawText(ellipsis, w / 2, h, paint);
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Sets the ellipsis as the bottom drawable, or clears all drawables when it is null. It then
     * disables the view when its text is empty and fits the text to the width through TextFitter
     * with factor 0.6.
     */
    public static TextView applyEllipsis(TextView view, Drawable ellipsisDrawable, int width) {
        TextView tv = view;
        CharSequence text = tv.getText();
        if (ellipsisDrawable != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ellipsisDrawable);
            // Negative padding equal to the drawable's height pulls the drawable up into the text
            // area instead of adding height below it.
            tv.setCompoundDrawablePadding(-ellipsisDrawable.getIntrinsicHeight());
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        tv.setEnabled(!TextUtils.isEmpty(text));
        TextFitter.ellipsizeToWidth(tv, width, 0.6f);
        return tv;
    }

    /**
     * Returns null for an index past the end of the list. Only index 1 of an auto-correcting list
     * and index 0 with a valid typed word become SpannableStrings. Mode bits 1 and 2 then add bold
     * and underline to the auto-correction alone, so the index-0 case carries no spans; mode 3 on
     * an auto-correction gives bold, underlined text.
     */
    public static CharSequence getStyledSuggestion(SuggestedWords suggestedWords,int index,int suggestionMode) {
        CharSequence styledSuggestion = null;
        if (index < suggestedWords.size()) {
            String suggestion = suggestedWords.getWord(index);
            styledSuggestion = suggestion;
            boolean isAutoCorrection = index == 1 && suggestedWords.willAutoCorrect();
            boolean isAlmostAutoCorrection = index == 0 && suggestedWords.typedWordValid;
            if (isAutoCorrection || isAlmostAutoCorrection) {
                final int len = suggestion.length();
                SpannableString spannedText = new SpannableString(suggestion);
                // bit 1: bold auto correction
                if (isAutoCorrection && (suggestionMode & 1) != 0) {
                    spannedText.setSpan(boldSpan, 0, len,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // bit 2: underlined auto correction
                if (isAutoCorrection && (suggestionMode & 2) != 0) {
                    spannedText.setSpan(underlineSpan, 0, len,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                styledSuggestion = spannedText;
            }
        }
        return styledSuggestion;
    }

    public static void loadThemeColors() {
        autoCorrectColor = ThemeManager.getInstance().getColor("colorAutoCorrect", Color.TRANSPARENT);
        typedWordColor = ThemeManager.getInstance().getColor("colorTypedWord", Color.TRANSPARENT);
        suggestedColor = ThemeManager.getInstance().getColor("colorSuggested", Color.TRANSPARENT);
    }

    /**
     * Acts only on LinearLayout params and changes them in place; any other params type is left
     * untouched.
     */
    public static void setViewWeight(View view, float weight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) params;
            linearParam.weight = weight;
            // add these 2 lines to make setWeight work
            linearParam.width = 0;
            linearParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    public static void applyTopBarBackground(View topBar) {
        // Uses the theme's drawable for the top bar when it has one; otherwise the background
        // becomes transparent.
        Drawable topBackground = ThemeManager.getInstance().getDrawable2("topBarReplaceTexting");
        if (topBackground != null) {
            topBar.setBackground(topBackground);
        } else {
            topBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
