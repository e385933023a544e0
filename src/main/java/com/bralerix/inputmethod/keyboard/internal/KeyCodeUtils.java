package com.bralerix.inputmethod.keyboard.internal;

/**
 * Builds the text of emoji keys.
 */
public final class KeyCodeUtils {
    private KeyCodeUtils() {
    }

    /**
     * The symbol with a modifier code point (e.g. a skin tone) put after its first
     * {@code baseCount} code points. A modifier of 0 or less leaves the symbol as it is.
     */
    public static String buildCodeString(String symbol, int modifierCodePoint, int baseCount) {
        if (symbol == null || modifierCodePoint <= 0) {
            return symbol;
        }
        final int count = symbol.codePointCount(0, symbol.length());
        final int at = symbol.offsetByCodePoints(0, Math.max(0, Math.min(baseCount, count)));
        return new StringBuilder(symbol.length() + 2)
                .append(symbol, 0, at)
                .appendCodePoint(modifierCodePoint)
                .append(symbol, at, symbol.length())
                .toString();
    }
}
