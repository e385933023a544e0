package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import com.android.inputmethod.latin.NgramContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the n-gram context from the text before the cursor.
 */
public final class NgramContextUtils {
    private NgramContextUtils() {
    }

    /**
     * The words before the one at the cursor, the nearest first, at most numPrevWords of them.
     * The text is split with the separator regex; a trailing token that is not followed by a
     * separator is the word being typed and is left out. Empty text, or text that ends a
     * sentence, is the start of a sentence.
     */
    public static NgramContext getNgramContext(final CharSequence textBefore, final String separatorRegex,
            final int numPrevWords) {
        if (TextUtils.isEmpty(textBefore)) {
            return NgramContext.DEFAULT;
        }
        final String text = textBefore.toString();
        final String[] tokens = text.split(separatorRegex, -1);
        // With a trailing separator the last token is "", which stands for the word being typed.
        final List<String> words = new ArrayList<>();
        for (int i = tokens.length - 2; i >= 0 && words.size() < numPrevWords; i--) {
            if (!tokens[i].isEmpty()) {
                words.add(tokens[i]);
            }
        }
        if (words.isEmpty()) {
            return NgramContext.EMPTY;
        }
        if (endsSentence(words.get(0))) {
            return NgramContext.DEFAULT;
        }
        return new NgramContext(words.toArray(new String[words.size()]));
    }

    /**
     * For text without spaces between words: the text before the cursor is taken whole as the
     * previous word.
     */
    public static NgramContext getNgramContext(final CharSequence textBefore) {
        if (TextUtils.isEmpty(textBefore)) {
            return NgramContext.DEFAULT;
        }
        final String text = textBefore.toString();
        return endsSentence(text) ? NgramContext.DEFAULT : new NgramContext(text);
    }

    private static boolean endsSentence(final String word) {
        final char last = word.charAt(word.length() - 1);
        return last == '.' || last == '!' || last == '?';
    }
}
