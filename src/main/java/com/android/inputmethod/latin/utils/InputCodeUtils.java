package com.android.inputmethod.latin.utils;

/**
 * The codes the transliteration models read and write. 0 pads and 2 ends a sequence; letters
 * start at 3: the Latin letters a-z as typed, and for Hindi output the Devanagari block
 * (U+0900...) in its order.
 */
public final class InputCodeUtils {
    /** the language code of an English word */
    public static final int LANGUAGE_ENGLISH = 10;
    /** the language code of a Hindi word */
    public static final int LANGUAGE_HINDI = 11;

    private static final int FIRST_LETTER_CODE = 3;
    private static final int DEVANAGARI_START = 0x0900;
    private static final int DEVANAGARI_END = 0x097F;

    private InputCodeUtils() {
    }

    /**
     * The model codes of the typed letters, case ignored; null when a character is not a Latin
     * letter, since the model can't read it.
     */
    public static int[] toCodes(final String lang, final char[] chars) {
        final int[] codes = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            final char c = Character.toLowerCase(chars[i]);
            if (c < 'a' || c > 'z') {
                return null;
            }
            codes[i] = FIRST_LETTER_CODE + (c - 'a');
        }
        return codes;
    }

    /**
     * The text of model output codes: Devanagari letters for Hindi, Latin letters otherwise.
     */
    public static String toText(final String lang, final int[] codes) {
        final StringBuilder text = new StringBuilder();
        final int base = "hi".equals(lang) ? DEVANAGARI_START : 'a';
        for (final int code : codes) {
            if (code == 2) {
                break;
            }
            if (code >= FIRST_LETTER_CODE) {
                text.appendCodePoint(base + code - FIRST_LETTER_CODE);
            }
        }
        return text.toString();
    }

    /**
     * Hindi for a word written in Devanagari, English otherwise.
     */
    public static int getLanguageCode(final String word) {
        if (word != null) {
            for (int i = 0; i < word.length(); i++) {
                final char c = word.charAt(i);
                if (c >= DEVANAGARI_START && c <= DEVANAGARI_END) {
                    return LANGUAGE_HINDI;
                }
            }
        }
        return LANGUAGE_ENGLISH;
    }
}
