/*
 * Turns plain ASCII letters into styled look-alike glyphs. Each style name except "Default" owns
 * one 26-entry glyph table, paired by position in initStyleMap; getGlyph picks the table for the
 * style held in CoolFont.sCoolFontStyle and uses charOrder to turn a letter into a table index.
 * styleText runs a whole string through getGlyph, and getStyleNames supplies the picker list. The
 * mapper is a lazily built singleton whose tables don't change after construction.
 */
package com.bralerix.coolfont;

import android.text.TextUtils;

import com.bralerix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoolFontMapper {

    /**
     * volatile so a thread that sees a non-null instance also sees its filled styleMap.
     */
    private static volatile CoolFontMapper instance;
    /**
     * Keyed by style name; "Default" gets no entry, so looking it up yields null and getGlyph
     * falls back to the plain letter.
     */
    private HashMap<String, String[]> styleMap = new HashMap<>();
    // index of each letter a..z within the glyph tables, which are laid out in QWERTY order
    private int[] charOrder = {10, 23, 21, 12, 2, 13, 14, 15, 7, 16, 17, 18, 25, 24, 8, 9, 0, 3, 11, 4, 6, 22, 1, 20, 5, 19};

    /**
     * Order matters: name i uses glyphTables[i - 1]. The last name is the style that getGlyph
     * separates with dots and getStyleNames hides.
     */
    private String[] styleNames = {
            "Default",
            "\u0266\u025b\u029f\u029f\u0585",
            "\u04bb\u0454\u0131\u0131o",
            "\u24D7\u24D4\u24DB\u24DB\u24DE",
            "\u0124\u0114\u0139\u0139o",
            "\u0570\u04bd\u04c0\u04c0\u0585",
            "\u0570\u04bd\u026d\u026d\u0277",
            "\u0452\u0454ll\u0e4f",
            "\u0267\u025b\u0673\u0673\u01a1",
            "\u043dello",
            "\u220f\u03bell\u263b",
            "\u0124\u00ca\u0139\u0139\u00d5",
            "\u0127\u326b\u3057\u3057\u273f",
            "\u0126\u20ac\u0141\u0141\u00d8",
            "\u0127ELL\u3289",
            "\u0266\u025b\u0286\u0286\u0473",
            "\ud83c\udded \ud83c\uddee"
    };

    private String[] glyphTable0 =  {"\u0566", "\u0561", "\u025b", "\u0280", "t", "\u028f", "\u028a", "\u0268", "\u0585",
            "\u0584", "a", "s", "\u0256", "\u0284", "\u0262", "\u0266", "\u029d", "\u04a1", "\u029f", "\u0290", "x",
            "\u010b", "\u028b", "\u026e", "\u057c", "\u028d"};

    private String[] glyphTable1 =  {"\u0566", "\u0270", "\u0454", "\u044f", "\u0163", "\u028f", "u", "\u0131", "o", "p",
            "\u0467", "s", "\u0500", "\u0493", "\u0262", "\u04bb", "j", "\u04a1", "\u029f", "z", "\u00d7", "\u010b",
            "\u03bd", "\u025e", "\u0148", "m"};

    private String[] glyphTable2 =  {"\u24E0", "\u24E6", "\u24D4", "\u24E1", "\u24E3", "\u24E8", "\u24E4", "\u24D8",
            "\u24DE", "\u24DF", "\u24D0", "\u24E2", "\u24D3", "\u24D5", "\u24D6", "\u24D7", "\u24D9", "\u24DA",
            "\u24DB", "\u24E9", "\u24E7", "\u24D2", "\u24E5", "\u24D1", "\u24DD", "\u24DC"};

    private String[] glyphTable3 =  {"Q", "\u0174", "\u0114", "\u0154", "\u0164", "\u0176", "\u00da", "\u0128", "o", "P",
            "\u00c1", "\u015a", "\u010e", "\u0166", "\u011e", "\u0124", "\u0134", "\u0136", "\u0139", "\u0179",
            "\u0416", "\u010c", "V", "\u00df", "\u0143", "M"};

    private String[] glyphTable4 =  {"\u0251", "\u0561", "\u04bd", "\u027e", "\u0535", "\u057e", "\u0574", "\u00ed",
            "\u0585", "\u0539", "\u0251", "\u054f", "\u056a", "\u0192", "\u0581", "\u0570", "\u0575", "k", "\u04c0",
            "\u0540", "\u00d7", "\u03c2", "\u0475", "\u048d", "\u0572", "\u028d"};

    private String[] glyphTable5 =  {"q", "w", "\u04bd", "\u027e", "t", "\u028f", "\u0173", "\u0269", "\u0277", "p", "a",
            "\u0649", "\u0256", "\u0286", "\u0260", "\u0267", "\u025f", "k", "\u026d", "\u0291", "\u04b3", "c",
            "\u0475", "b", "\u014b", "m"};

    private String[] glyphTable6 =  {"\u1ee3", "\u0e2c", "\u0454", "\u0433", "t", "y", "\u0e22", "\u0e40", "\u0e4f",
            "\u05e7", "\u0e04", "\u0e23", "\u0e54", "\uff93", "\ufeee", "\u0452", "\u05df", "\u043a", "l", "z",
            "\u05d0", "\u03c2", "\u05e9", "\u0e52", "\u0e20", "\u0e53"};

    private String[] glyphTable7 =  {"\u0566", "\u026f", "\u025b", "\u0159", "\u0167", "\u10e7", "\u0173", "\u0131",
            "\u01a1", "\u05e7", "\u0105", "\u015e", "\u0256", "\u0284", "\u0260", "\u0267", "\u029d", "\u04a0",
            "\u0673", "\u0291", "\u04b3", "\u0106", "\u06f7", "\u10ea", "\u014b", "m"};

    private String[] glyphTable8 =  {"q", "w", "e", "r", "\u0442", "y", "\u03c5", "\u03b9", "o", "p", "a", "\u0455", "d",
            "\u0493", "g", "\u043d", "j", "\u0138", "l", "z", "\u0445", "c", "v", "\u0432", "n", "\u043c"};

    private String[] glyphTable9 =  {"\u03c3", "w", "\u03be", "\u00ae", "t", "\u00ff", "\u222a", "\u00a1", "\u263b", "p",
            "\u039b", "\u00a7", "\u00d0", "\u222b", "g", "\u220f", "j", "k", "l", "2", "\u00d7", "\u2282", "\u03bd",
            "\u00de", "\u2229", "m"};

    private String[] glyphTable10 =  {"\u00d8", "\u0174", "\u00ca", "\u0158", "\u0164", "\u0176", "\u0168", "\u0128",
            "\u00d5", "P", "\u0102", "\u015c", "\u010e", "\u0492", "\u011c", "\u0124", "\u0134", "\u049a", "\u0139",
            "\u017d", "\u04b2", "\u0108", "V", "\u0431", "\u0147", "M"};

    private String[] glyphTable11 =  {"q", "\u0174", "\u326b", "r", "\u2020", "\u01b4", "\u00b5", "\u00cf", "\u273f", "p",
            "A", "\uff04", "d", "\u0192", "\uff27", "\u0127", "\ufedd", "\u0138", "\u3057", "z", "x", "\u0d8b", "v",
            "\u0299", "\u01f8", "\u0e53"};

    private String[] glyphTable12 =  {"\u03a9", "\u0174", "\u20ac", "\u0158", "\u0166", "\u00a5", "\u1eee", "\u039e",
            "\u00d8", "\u0420", "\u0394", "\u015e", "\u0110", "\u20a3", "g", "\u0126", "\u0134", "\u049c", "\u0141",
            "\u017d", "\u0416", "\u0106", "V", "\u03b2", "\u0147", "\u039c"};

    private String[] glyphTable13 =  {"Q", "W", "E", "R", "\u0166", "\u04b0", "U", "I", "\u3289", "P", "A", "S",
            "\u00d0", "\u20a3", "G", "\u0127", "J", "\u049e", "L", "\u01b5", "X", "C", "V", "B", "N", "M"};

    private String[] glyphTable14 =  {"q", "w", "\u025b", "\u0280", "t", "y", "u", "i", "\u0473", "p", "\u0251", "\u0e23",
            "\u0257", "\u0532", "g", "\u0266", "\u029d", "k", "\u0286", "z", "x", "c", "\u0475", "\u0253", "\u0273",
            "\u0271"};

    private String[] glyphTable15 =  {"\uD83C\uDDF6", "\uD83C\uDDFC", "\uD83C\uDDEA", "\uD83C\uDDF7", "\uD83C\uDDF9", "\uD83C\uDDFE", "\uD83C\uDDFA", "\uD83C\uDDEE",
            "\uD83C\uDDF4", "\uD83C\uDDF5", "\uD83C\uDDE6", "\uD83C\uDDF8", "\uD83C\uDDE9", "\uD83C\uDDEB", "\uD83C\uDDEC", "\uD83C\uDDED", "\uD83C\uDDEF", "\uD83C\uDDF0", "\uD83C\uDDF1", "\uD83C\uDDFF", "\uD83C\uDDFD", "\uD83C\uDDE8", "\uD83C\uDDFB", "\uD83C\uDDE7", "\uD83C\uDDF3", "\uD83C\uDDF2"};

    /**
     * Sixteen tables for the sixteen non-default names; each lists glyphs for q w e r t y u i o p
     * a s d f g h j k l z x c v b n m in that order.
     */
    private String[][] glyphTables = {glyphTable0, glyphTable1, glyphTable2, glyphTable3,
            glyphTable4, glyphTable5, glyphTable6, glyphTable7, glyphTable8, glyphTable9,
            glyphTable10, glyphTable11, glyphTable12, glyphTable13, glyphTable14, glyphTable15};

    private CoolFontMapper() {}

    public static CoolFontMapper getInstance() {
        if (instance == null) {
            synchronized (CoolFontMapper.class) {
                if (instance == null) {
                    // Built in a local and published only after initStyleMap, so no other thread
                    // can see a half-filled map.
                    CoolFontMapper mapper = new CoolFontMapper();
                    mapper.initStyleMap();
                    instance = mapper;
                }
            }
        }
        return instance;
    }

    private void initStyleMap() {
        // Starts at 1 to skip "Default"; with 17 names and 16 tables, the last name maps to
        // glyphTable15.
        for (int i = 1; i < styleNames.length; i++) {
            styleMap.put(styleNames[i], glyphTables[i - 1]);
        }
    }

    /**
     * Both cases share one table, so 'A' and 'a' give the same glyph. Example: 'c' (99) minus 'a'
     * (97) is 2, charOrder[2] is 21, and index 21 in QWERTY order is c. Non-letters, an empty
     * style and a style with no table all fall back to the input as a single char.
     */
    public String getGlyph(int code, boolean noSeparator) {
        boolean isLower = (code >= 'a' && code <= 'z');
        boolean isUpperCase = (code >= 'A' && code <= 'Z');
        if (isLower || isUpperCase) {
            int start = isLower ? 'a' : 'A';
            if (TextUtils.isEmpty(CoolFont.sCoolFontStyle)) {
                // Character.toChars(code)[0] keeps only the first UTF-16 unit, which is the whole
                // char for any code below 0x10000.
                return String.valueOf(Character.toChars(code)[0]);
            }
            String[] table = styleMap.get(CoolFont.sCoolFontStyle);
            if (table != null) {
                String glyph = table[charOrder[code - start]];
                // keeps adjacent regional indicators from merging into a flag
                if (!noSeparator && "\ud83c\udded \ud83c\uddee".equals(CoolFont.sCoolFontStyle)) {
                    // This trailing dot is also what styleText checks when deciding to keep the
                    // glyph.
                    return glyph + ".";
                }
                return glyph;
            }
        }
        return String.valueOf(Character.toChars(code)[0]);
    }

    /**
     * Null input throws from toCharArray and empty input gives "". Each UTF-16 unit is handled on
     * its own, so surrogate halves are not letters and pass through unchanged.
     */
    public String styleText(String string) {
        StringBuilder builder = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            String word = getGlyph(chars[i], false);
            // getGlyph never returns an empty string here, so the charAt index is in range. A
            // mapped glyph is kept only when it ends in the separator dot or
            // NetworkUtils.isSpecialGlyph accepts it; otherwise the original char is appended,
            // leaving that letter plain.
            if (word.charAt(word.length() - 1) == '.' || NetworkUtils.isSpecialGlyph(word)) {
                builder.append(word);
            } else {
                builder.append(chars[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Builds a fresh list on each call in styleNames order, dropping the dot-separated style so it
     * can't be picked from the grid; the result has 16 names with "Default" first.
     */
    public List<String> getStyleNames() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < styleNames.length; i++) {
            if (!styleNames[i].equals("\ud83c\udded \ud83c\uddee")) {
                list.add(styleNames[i]);
            }
        }
        return list;
    }
}
