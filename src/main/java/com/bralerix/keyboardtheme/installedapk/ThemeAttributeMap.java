/*
 * Translates the attribute names that InstalledTheme is asked for into the base resource names
 * searched in the theme package, where ThemeResources then appends the theme suffix. Whether a
 * name is present here decides whether InstalledTheme reads the theme package at all, and any name
 * missing from the map goes straight to the fallback resources. The table is filled once in the
 * static initializer and read through containsKey and getResourceName.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ThemeAttributeMap {

    /**
     * Public and mutable, so entries put elsewhere change which attributes a theme can override.
     * Each key appears once here, and a repeated put would replace the earlier value.
     */
    public static final Map<String, String> keyMap = new ArrayMap<>();

    static {
        keyMap.put("iconAlphabet", "ic_ime_switcher");
        keyMap.put("emojiDeleteKeyIcon", "sym_keyboard_delete");
        keyMap.put("keyboardBackground", "keyboard_background");
        keyMap.put("keyBackground", "btn_keyboard_key");
        keyMap.put("flatKeyboardDivider", "flat_keyboard_divider_line");
        keyMap.put("flatDeleteKeyBackground", "btn_keyboard_key_delete");

        // ------------ keyboard key -----------
        keyMap.put("keyTextColor", "key_text_color");
        keyMap.put("keyTextInactivatedColor", "key_text_inactivated_color");
        keyMap.put("keyTextShadowColor", "key_text_shadow_color");
        keyMap.put("keyHintLetterColor", "key_hint_letter_color");
        keyMap.put("keyHintLabelColor", "key_hint_label_color");
        keyMap.put("keyShiftedLetterHintInactivatedColor", "key_shifted_letter_hint_inactivated_color");
        keyMap.put("keyShiftedLetterHintActivatedColor", "key_shifted_letter_hint_activated_color");
        keyMap.put("keyPreviewTextColor", "key_preview_text_color");

        // ------------ emoji key -----------
        keyMap.put("emojiTabLabelColor", "emoji_tab_label_color");
        // InstalledTheme reads this with the emoji tab label color as its default.
        keyMap.put("emojiBaseContainerColor", "emoji_text_color");
        keyMap.put("emojiFunctionalColor", "key_text_color_functional");
        // Maps to a color resource of the same name, which getAttributeOr turns into a 0 or 1
        // flag.
        keyMap.put("emojiCategoryIconStyle", "emojiCategoryIconStyle");
        keyMap.put("emojiBottomgBgColor", "emoji_bottom_bg_color");
        keyMap.put("emojiBottomIconNormalColor", "emoji_bottom_icon_normal_color");
        keyMap.put("emojiBottomBtnPressedBgColor", "emoji_bottom_btn_pressed_bg_color");

        // ------------ suggestion strip -----------
        keyMap.put("colorTypedWord", "SuggestionStripView_colorTypedWord");
        keyMap.put("colorAutoCorrect", "SuggestionStripView_colorAutoCorrect");
        keyMap.put("colorSuggested", "SuggestionStripView_colorSuggested");
        keyMap.put("suggestionMenuKeyBackground", "suggestion_menu_key_background");
        // This drawable, suggestionMenuButton and suggestionMenuTheme get no fallback when the
        // theme lacks them.
        keyMap.put("suggestionMenuHide", "sym_suggestion_menu_hide");
        keyMap.put("suggestionStripBackground", "keyboard_suggestion_background");
        keyMap.put("suggestionMenuButton", "more_option_button");
        keyMap.put("suggestionMenuTheme", "suggestion_strip_view_theme_shortcut");
        keyMap.put("suggestionLogo", "ic_keyboard_promotion_event");

        // ------------ spacebar -----------
        keyMap.put("spacebarTextColor", "spacebar_text_color");

        // ------------ keypreview -----------
        keyMap.put("keyPreviewBG", "btn_keyboard_key_functional");

        // ------------ morekey popup view -----------
        keyMap.put("moreKeysKeyboardKeyTextColor", "more_keyboardview_text_color");
        keyMap.put("keyBackground_InMoreKeysKeyboardView", "btn_keyboard_key_popup");
        keyMap.put("android_background", "keyboard_popup_panel_background");

        // ------------ keyboard -----------
        keyMap.put("keyboardBackgroundVideo", "keyboard_background_video");

        // ------------ topbar -----------
        keyMap.put("topBarReplaceTexting", "topbar_replace_texting");

        // ------------ emoji menu -----------
        keyMap.put("colorMenuBgMask", "menu_bg_mask_color");
    }

    /**
     * InstalledTheme checks this before calling getResourceName, which returns null for unmapped
     * keys.
     */
    public static boolean containsKey(String key) {
        return keyMap.containsKey(key);
    }

    /**
     * Returns the base name without the suffix, or null when the key is absent.
     */
    public static String getResourceName(String key) {
        return keyMap.get(key);
    }
}
