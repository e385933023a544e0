package com.android.inputmethod.latin;

import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;

public final class EmojiKeyNames {

    /**
     * 导出emoji图片资源命名的方法
     */
    public static String getEmojiName(int label, String name) {
        boolean isHex = KeyboardPrefs.usesUnicodeEmojiNames(name);
        String result = isHex ? "emoji_u" : "emoji_";
        // Below 32 a code is written as two hex digits, 32 to 159 as the character itself, and 160
        // or more as at least four hex digits. For example, 9 gives "09", 65 gives "A", and
        // 0x1F600 gives "1f600".
        if (label < 32) {
            result += String.format("%02x", label);
        } else if (label < 160) {
            result += String.format("%c", label);
        } else {
            result += String.format("%04x", label);
        }
        return result;
    }

    public static String getEmojiKeyName(String value, String name) {
        boolean isHex = KeyboardPrefs.usesUnicodeEmojiNames(name);
        String prefix = isHex ? "emoji_u" : "emoji_";
        return prefix + value;
    }

    /**
     * 导出emoji的名字
     */
    public static String getEmojiCodeName(String value, String name, int emoji, int position) {
        // Each UTF-16 char is encoded as in getEmojiName and followed by "_". The hex of emoji
        // goes after the char at position. For example, "AB" with position 0 and emoji 0xfe0f
        // gives "emoji_A_fe0f_B". A position out of range adds nothing. A surrogate pair becomes
        // two four-digit parts.
        StringBuilder builder = new StringBuilder();
        boolean isHex = KeyboardPrefs.usesUnicodeEmojiNames(name);
        if (isHex) {
            builder.append("emoji_u");
        } else {
            builder.append("emoji_");
        }
        char[] array = value.toCharArray();
        int index = 0;
        for (char ch : array) {
            if (ch < 32) {
                builder.append(String.format("%02x", (int) ch));
            } else if (ch < 160) {
                builder.append(String.format("%c", (int) ch));
            } else {
                builder.append(String.format("%04x", (int) ch));
            }
            builder.append("_");

            if (index == position) {
                builder.append(Integer.toHexString(emoji));
                builder.append("_");
            }
            index++;
        }
        String result = builder.toString();
        // With an empty value and the "emoji_" prefix, this also drops the prefix's own underscore
        // and gives "emoji".
        if (result.endsWith("_")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static boolean isNonNegative(int label) {
        return label >= 0;
    }

    public static String getEmojiLabelName(String label, String name) {
        // Commas become underscores. A null label is joined as the text "null".
        String str = label == null ? null : label.replace(",", "_");
        return (KeyboardPrefs.usesUnicodeEmojiNames(name) ? "emoji_u" : "emoji_") + str;
    }

    public static boolean isPrintable(int label) {
        return label >= 32;
    }

    public static String getKeyCodeName(int code) {
        switch (code) {
            case -1:
                return "shift";
            case -12:
                return "shiftEnter";
            case -2:
                return "capslock";
            case -3:
                return "symbol";
            case -4:
                return "text";
            case -5:
                return "delete";
            case -6:
                return "settings";
            case -7:
                return "shortcut";
            case -8:
                return "actionNext";
            case -9:
                return "actionPrevious";
            case -10:
                return "languageSwitch";
            case -11:
                return "emoji";
            case -26:
                return "number";
            case -25:
                return "numberGrid";
            case -13:
                return "unspec";
            case 9:
                return "tab";
            case 10:
                return "enter";
            default: {
                if (code < 32) {
                    return String.format("'\\u%02x'", code);
                } else if (code < 256) {
                    return String.format("'%c'", code);
                } else {
                    return String.format("'\\u%04x'", code);
                }
            }
        }
    }
}
