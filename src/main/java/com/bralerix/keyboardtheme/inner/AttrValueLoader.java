/*
 * Copies keyboard theme attributes out of TypedArrays into the caller's maps, so a theme can later
 * answer lookups by name without keeping styled attributes around. attrNameCodePairs lists name
 * and key-code pairs, and the static block turns them into codeToIndex, which loadIcons uses to
 * file icon resource ids under each pair's position. Each of the other load methods covers one
 * styleable and puts resource ids, colors, ints or color lists under fixed string names, using 0
 * as the fallback for most ids and colors the style leaves unset. Callers own the TypedArrays and
 * recycle them afterwards.
 */
package com.bralerix.keyboardtheme.inner;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * A class to load all attribute values from a given theme.
 * The numeric arguments are attribute indices within the given styleable.
 */

public class AttrValueLoader {

    /**
     * Maps each nonzero key code to the position of its pair in attrNameCodePairs. The static
     * block fills it once, and after that it is only read.
     */
    private static final SparseIntArray codeToIndex = new SparseIntArray();

    /**
     * Names and key codes alternate, so entry 2n is a name and entry 2n+1 is its code. There are
     * 25 pairs, with the code-0 undefined pair at position 0. Codes are not in pair order:
     * shift_key_shifted_locked (23) sits near the end.
     */
    public static final Object[] attrNameCodePairs = new Object[]{
            "undefined", 0,
            "shift_key", 12,
            "delete_key", 13,
            "settings_key", 14,
            "space_key", 15,
            "enter_key", 16,
            "search_key", 17,
            "tab_key", 18,
            "shortcut_key", 19,
            "shortcut_for_label", 20,
            "space_key_for_number_layout", 21,
            "shift_key_shifted", 22,
            "shortcut_key_disabled", 24,
            "tab_key_preview", 25,
            "language_switch_key", 26,
            "zwnj_key", 27,
            "zwj_key", 28,
            "emoji_key", 30,
            "arrow_key_up", 31,
            "arrow_key_down", 32,
            "arrow_key_left", 33,
            "arrow_key_right", 34,
            "voice_key", 41,
            "shift_key_shifted_locked", 23,
            "number_grid", 42
    };


    static {
        // index counts pair positions, including the skipped undefined pair. So shift_key (12)
        // maps to 1, shift_key_shifted_locked (23) maps to 23 and number_grid (42) maps to 24.
        int index = 0;
        for (int i = 0; i < attrNameCodePairs.length; i += 2) {
            int code = (int) attrNameCodePairs[i + 1];
            if (code != 0) {
                codeToIndex.put(code, index);
            }
            index++;
        }
    }

    /**
     * 2 * keyCode is the name slot of the pair at position keyCode, so 1 gives shift_key and 0
     * gives undefined. A position above 24 runs past the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getNameForCode(int keyCode) {
        return (String) attrNameCodePairs[2 * keyCode];
    }

    /**
     * Walks codeToIndex in ascending code order and reads the resource id at the attribute index
     * equal to each code. It stores that id in outResIds under the code's pair position. A missing
     * attribute stores 0, and a NotFoundException is logged and that entry skipped.
     */
    public static void loadIcons(TypedArray a, SparseIntArray outResIds) {
        int size = codeToIndex.size();
        for (int i = 0; i < size; i++) {
            int code = codeToIndex.keyAt(i);
            try {
                int resId = a.getResourceId(code, 0);
                outResIds.put(codeToIndex.get(code), resId);
            } catch (Resources.NotFoundException e) {
                Log.w("InnerAttrValueLoader", "Drawable resource for icon #"
                        + a.getResources().getResourceEntryName(code) + " not found");
            }
        }
    }

    /**
     * Resource ids are stored boxed as Integer, and InnerKeyboardTheme.getDrawable treats a stored
     * 0 as no drawable.
     */
    public static void loadBaseAttrs(TypedArray a, ArrayMap<String, Object> outAttrs) {
        outAttrs.put("keyboardBackground", a.getResourceId(1, 0));
        outAttrs.put("keyBackground", a.getResourceId(0, 0));
        outAttrs.put("flatKeyboardDivider", a.getColor(3, 0));
        outAttrs.put("flatDeleteKeyBackground", a.getResourceId(4, 0));
    }

    /**
     * loadMoreKeysKeyAttrs stores its typeface under a separate key, so keyTypeface stays the
     * main keyboard value.
     */
    public static void loadKeyAttrs(TypedArray a, ArrayMap<String, Object> outAttrs) {
        outAttrs.put("keyTypeface", a.getInt(19, 0));
        // getColorStateList yields null when the attribute is unset, and that null is stored under
        // the name as it is.
        outAttrs.put("keyTextColor", a.getColorStateList(29));
        outAttrs.put("keyTextInactivatedColor", a.getColor(32, 0));
        outAttrs.put("keyHintLetterColor", a.getColor(33, 0));
        outAttrs.put("keyHintLabelColor", a.getColor(34, 0));
        outAttrs.put("keyShiftedLetterHintInactivatedColor", a.getColor(35, 0));
        outAttrs.put("keyShiftedLetterHintActivatedColor", a.getColor(36, 0));
        outAttrs.put("keyPreviewTextColor", a.getColor(37, 0));
        outAttrs.put("keyTextShadowColor", a.getColor(31, 0));
    }

    public static void loadMainKeyboardAttrs(TypedArray a, ArrayMap<String, Object> outAttrs) {
        outAttrs.put("gestureTrailColor", a.getColor(37, 0));
        outAttrs.put("spacebarTextColor", a.getColor(1, 0));
        outAttrs.put("keyPreviewBG", a.getResourceId(21, 0));
    }

    public static void loadEmojiAttrs(TypedArray a, ArrayMap<String, Object> outAttrs) {
        outAttrs.put("emojiTabLabelColor", a.getColorStateList(1));
        // Unlike most colors here, these two have nonzero fallbacks when the style leaves them
        // unset.
        outAttrs.put("emojiBaseContainerColor", a.getColor(0, -1710105));
        outAttrs.put("emojiFunctionalColor", a.getColor(2, Color.WHITE));
        outAttrs.put("emojiCategoryIconStyle", a.getInt(3, 0));
        outAttrs.put("emojiBottomgBgColor", a.getColor(5, 0));
        outAttrs.put("emojiBottomIconNormalColor", a.getColor(6, 0));
        outAttrs.put("emojiBottomBtnPressedBgColor", a.getColor(7, 0));
        outAttrs.put("emojiBottomIconNormalColor", a.getColor(6, 0));
        outAttrs.put("emojiDeleteKeyIcon", a.getResourceId(10, 0));
    }

    public static void loadMoreKeysViewAttrs(TypedArray a,
                                             ArrayMap<String, Object> outAttrs) {
        outAttrs.put("keyBackground_InMoreKeysKeyboardView", a.getResourceId(0, 0));
    }

    public static void loadMoreKeysKeyAttrs(TypedArray a, ArrayMap<String, Object> outAttrs) {
        // InnerKeyboardTheme.getColorStateList falls back to keyTextColor when the list stored
        // here is null.
        outAttrs.put("moreKeysKeyboardKeyTypeface", a.getInt(19, 0));
        outAttrs.put("moreKeysKeyboardKeyTextColor", a.getColorStateList(29));
    }

    public static void loadSuggestionStripAttrs(TypedArray a, ArrayMap<String, Object> outAttrs) {
        outAttrs.put("colorTypedWord", a.getColor(3, 0));
        outAttrs.put("colorAutoCorrect", a.getColor(4, 0));
        outAttrs.put("colorSuggested", a.getColor(5, 0));
        outAttrs.put("suggestionMenuHide", a.getResourceId(13, 0));
        outAttrs.put("suggestionMenuButton", a.getResourceId(14, 0));
        outAttrs.put("suggestionMenuKeyBackground", a.getResourceId(18, 0));
        outAttrs.put("topBarReplaceTexting", a.getResourceId(20, 0));
        outAttrs.put("suggestionStripBackground", a.getResourceId(1, 0));
    }

    public static void loadAlphabetIcon(TypedArray a, ArrayMap<String, Object> outAttrs) {
        outAttrs.put("iconAlphabet", a.getResourceId(36, 0));
    }

    public static void loadMoreKeysContainerAttrs(TypedArray a,
                                                  ArrayMap<String, Object> outAttrs) {
        outAttrs.put("android_background", a.getResourceId(0, 0));
    }

}
