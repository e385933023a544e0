/*
 * Holds the typeface and colours a key style sets, read once from a TypedArray by fromAttributes.
 * KeyParams.init copies only the non-null and non-zero values over its own, so a null or zero
 * value here means the style leaves that part unchanged.
 */
package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * The look of the keys read from a key style (the Keyboard_Key attributes): typeface and colours.
 * Indices are those of the Keyboard_Key styleable, as AttrValueLoader reads them.
 */
public class KeyStyle {
    /**
     * These are fixed positions in the TypedArray, so an index that shifts reads another
     * attribute.
     */
    private static final int INDEX_TYPEFACE = 19;
    private static final int INDEX_TEXT_COLOR = 29;
    private static final int INDEX_TEXT_SHADOW_COLOR = 31;
    private static final int INDEX_TEXT_INACTIVATED_COLOR = 32;
    private static final int INDEX_HINT_LETTER_COLOR = 33;
    private static final int INDEX_HINT_LABEL_COLOR = 34;
    private static final int INDEX_PREVIEW_TEXT_COLOR = 37;

    public Typeface typeface;
    public ColorStateList textColors;
    public int textShadowColor;
    public int textInactivatedColor;
    public int hintLetterColor;
    public int hintLabelColor;
    public int previewTextColor;

    public static KeyStyle fromAttributes(TypedArray a) {
        final KeyStyle style = new KeyStyle();
        // The typeface stays null when the attribute is absent, and the int is a Typeface style
        // such as BOLD.
        if (a.hasValue(INDEX_TYPEFACE)) {
            style.typeface = Typeface.defaultFromStyle(a.getInt(INDEX_TYPEFACE, Typeface.NORMAL));
        }
        style.textColors = a.getColorStateList(INDEX_TEXT_COLOR);
        // A colour of 0 also means unset, so a set transparent colour is never applied.
        style.textShadowColor = a.getColor(INDEX_TEXT_SHADOW_COLOR, 0);
        style.textInactivatedColor = a.getColor(INDEX_TEXT_INACTIVATED_COLOR, 0);
        style.hintLetterColor = a.getColor(INDEX_HINT_LETTER_COLOR, 0);
        style.hintLabelColor = a.getColor(INDEX_HINT_LABEL_COLOR, 0);
        style.previewTextColor = a.getColor(INDEX_PREVIEW_TEXT_COLOR, 0);
        return style;
    }

    public void setFontType(Typeface typeface) {
        this.typeface = typeface;
    }
}
