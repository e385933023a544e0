package com.android.inputmethod.latin.utils;

import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String and code point helpers, and keys for locales.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Returns the code points of the string; null gives an empty array.
     */
    public static int[] toCodePoints(final String text) {
        if (text == null) {
            return new int[0];
        }
        return text.codePoints().toArray();
    }

    /**
     * Builds a string from code points, stopping at the first 0 (buffers are zero-padded).
     */
    public static String fromCodePoints(final int[] codePoints) {
        if (codePoints == null) {
            return "";
        }
        int length = 0;
        while (length < codePoints.length && codePoints[length] != 0) {
            length++;
        }
        return new String(codePoints, 0, length);
    }

    /**
     * Decodes UTF-8 bytes, stopping at the first 0 byte.
     */
    public static String fromBytes(final byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, Charset.forName("UTF-8"));
    }

    /**
     * Copies the code points of text[start, end) into dest, lower-cased when asked, and returns
     * how many were written.
     */
    public static int matchPrefix(final int[] dest, final String text, final int start,
            final int end, final boolean downCase) {
        int count = 0;
        for (int i = start; i < end && count < dest.length; ) {
            final int codePoint = text.codePointAt(i);
            dest[count++] = downCase ? Character.toLowerCase(codePoint) : codePoint;
            i += Character.charCount(codePoint);
        }
        return count;
    }

    public static int trailingWhitespaceLength(final String text) {
        int i = text.length();
        while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        return text.length() - i;
    }

    /**
     * True when text is one of the entries of the comma-separated list.
     */
    public static boolean containsInList(final String text, final String commaList) {
        if (text == null || commaList == null) {
            return false;
        }
        for (final String entry : commaList.split(",")) {
            if (entry.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text of one code point, such as an emoji skin tone modifier.
     */
    public static String toCodeString(final int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * Whether the system font can draw the symbol.
     */
    public static boolean isSupportedSymbol(final String symbol) {
        return !TextUtils.isEmpty(symbol) && new Paint().hasGlyph(symbol);
    }

    /**
     * The host of a URL, such as "news.example.com"; "" when the text has none.
     */
    public static String getDomain(final String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        final String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * A stored list such as the recent emoji: a JSON array of code points (Integer) and texts
     * (String). Empty for null or unreadable text.
     */
    public static List<Object> stringToList(final String text) {
        final List<Object> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        try {
            final JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                final Object item = array.get(i);
                if (item instanceof Number) {
                    list.add(((Number) item).intValue());
                } else if (item instanceof String) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    /**
     * The JSON array text of a list of Integer and String items, read back by stringToList.
     */
    public static String listToString(final List<Object> list) {
        final JSONArray array = new JSONArray();
        if (list != null) {
            for (final Object item : list) {
                if (item instanceof Integer || item instanceof String) {
                    array.put(item);
                }
            }
        }
        return array.toString();
    }

    /**
     * The key of the bundled dictionary for a locale or dictionary name: the language in lower
     * case, with traditional Chinese (zh_TW, zh_HK) as "zh_tw". Example: "en_US" gives "en".
     * A name that is already a key stays as it is.
     */
    public static String getDictKey(final String localeOrName) {
        if (localeOrName == null) {
            return null;
        }
        final String name = localeOrName.toLowerCase(Locale.ROOT);
        if (name.startsWith("zh_tw") || name.startsWith("zh_hk")) {
            return "zh_tw";
        }
        if (name.startsWith("rnn_") || name.startsWith("e_")) {
            return name;
        }
        final int separator = name.indexOf('_');
        return separator < 0 ? name : name.substring(0, separator);
    }
}
