/*
 * Turns a key icon code into one of the custom_key_* drawables. It first converts the code into
 * its attribute name with AttrValueLoader.getNameForCode, then switches on that name. Several
 * names share one icon: two space variants, tab with its preview, and three shortcut forms.
 */
package com.bralerix.keyboardtheme.advanced;

import com.bralerix.keyboardtheme.inner.AttrValueLoader;
import com.qisiemoji.inputmethod.R;

/**
 * The icons custom themes draw keys with, tinted in the theme's text color.
 */
public class KeyIconMapper {

    /**
     * code is a key icon code (a pair position in AttrValueLoader); 0 for a code with no icon.
     */
    public static int getIconResId(int code) {
        // attrNameCodePairs holds two entries per code, so code n is valid only while 2n is less
        // than the length. For example, a length of 40 accepts codes 0 to 19. This check keeps
        // getNameForCode within the array.
        if (code < 0 || 2 * code >= AttrValueLoader.attrNameCodePairs.length) {
            return 0;
        }
        switch (AttrValueLoader.getNameForCode(code)) {
            case "shift_key":
                return R.drawable.custom_key_shift_key;
            case "delete_key":
                return R.drawable.custom_key_delete_key;
            case "settings_key":
                return R.drawable.custom_key_settings_key;
            case "space_key":
            case "space_key_for_number_layout":
                return R.drawable.custom_key_space_key;
            case "enter_key":
                return R.drawable.custom_key_enter_key;
            case "search_key":
                return R.drawable.custom_key_search_key;
            case "tab_key":
            case "tab_key_preview":
                return R.drawable.custom_key_tab_key;
            case "shortcut_key":
            case "shortcut_for_label":
            case "shortcut_key_disabled":
                return R.drawable.custom_key_shortcut_key;
            case "shift_key_shifted":
                return R.drawable.custom_key_shift_key_shifted;
            case "shift_key_shifted_locked":
                return R.drawable.custom_key_shift_key_shifted_locked;
            case "language_switch_key":
                return R.drawable.custom_key_language_switch_key;
            case "zwnj_key":
                return R.drawable.custom_key_zwnj_key;
            case "zwj_key":
                return R.drawable.custom_key_zwj_key;
            case "emoji_key":
                return R.drawable.custom_key_emoji_key;
            case "arrow_key_up":
                return R.drawable.custom_key_arrow_key_up;
            case "arrow_key_down":
                return R.drawable.custom_key_arrow_key_down;
            case "arrow_key_left":
                return R.drawable.custom_key_arrow_key_left;
            case "arrow_key_right":
                return R.drawable.custom_key_arrow_key_right;
            case "voice_key":
                return R.drawable.custom_key_voice_key;
            case "number_grid":
                return R.drawable.custom_key_number_grid;
            // Attribute names that are not key icons also give 0, the same result as an
            // out-of-range code.
            default:
                return 0;
        }
    }
}
