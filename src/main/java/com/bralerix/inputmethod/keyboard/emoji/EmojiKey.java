package com.bralerix.inputmethod.keyboard.emoji;

/**
 * One emoji of the emoji board or the emoji search: the code sent for it, the text it commits,
 * and its index in EmojiUtil's skin-tone tables (-1 when the emoji takes no skin tone; 10000 and
 * above for the extension table).
 */
public class EmojiKey {
    private final int code;
    private final String text;
    private final int index;

    public EmojiKey(int code, String text) {
        this(code, text, -1);
    }

    public EmojiKey(int code, String text, int index) {
        this.code = code;
        this.text = text;
        this.index = index;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * The glyph drawn for the key, which is its text.
     */
    public String getSymbol() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    /**
     * True when the text is a sequence of more than one code point.
     */
    public boolean isMultiCode() {
        return text != null && text.codePointCount(0, text.length()) > 1;
    }
}
