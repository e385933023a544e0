package com.android.inputmethod.latin.utils;

/**
 * The text around the cursor and, inside it, the range of the token at the cursor. The offsets
 * count from the start of the text.
 */
public final class TextRange {
    public final CharSequence text;
    public final int start;
    public final int end;
    public final int cursor;

    public TextRange(final CharSequence text, final int start, final int end, final int cursor) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.cursor = cursor;
    }
}
