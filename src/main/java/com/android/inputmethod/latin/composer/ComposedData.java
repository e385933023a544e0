package com.android.inputmethod.latin.composer;

import com.android.inputmethod.latin.GestureBuffer;
import com.android.inputmethod.latin.utils.StringUtils;

/**
 * A simple class to encapsulate data that we may need to access for computing. This is a
 * simplified shim of the class WordComposer.
 */
public class ComposedData {
    public final GestureBuffer pointers;
    public final boolean isBatch;
    public final String typedText;
    public ComposedData(final GestureBuffer inPointers, final boolean inIsBatch,
                        final String inTypedText) {
        // Stores the given buffer itself, so later changes to the composer's pointers show here.
        pointers = inPointers;
        isBatch = inIsBatch;
        typedText = inTypedText;
    }

    /** Returns the length of the prefix of text that the suggestions can replace */
    public int computeTypedPrefixLength(int[] suggestionCodePoints) {
        final int whitespaceLength = StringUtils.trailingWhitespaceLength(typedText);
        // Trailing whitespace is never part of the replaceable prefix.
        final int typedLength = typedText.length() - whitespaceLength;
        // If there is nothing to replace, return early.
        if (typedLength <= 0) return 0;
        final int typedCodePointCount = Character.codePointCount(typedText, 0, typedLength);
        // Returns -1 when the typed text has more code points than the suggestion; otherwise the
        // matchPrefix result.
        if (typedCodePointCount > suggestionCodePoints.length) {
            return -1;
        }
        return StringUtils.matchPrefix(suggestionCodePoints, typedText, 0, typedLength, true);
    }
}
