/*
 * Stores and reads the keyboard's settings, partly through static helpers that go straight to
 * shared preferences and resources and partly through an instance that keeps lazily read copies of
 * the hot settings. Most instance getters share one pattern: an int field holds -1 for "not read
 * yet", 1 for true and 0 for false, and the first call fills it from prefs or resources. Setters
 * write the cache and the pref together, and reset() sends most caches back to -1 so the next
 * reads go to storage again. init() must run before any instance method because it sets the
 * context and prefs that every getter dereferences. reload() then calls a fixed list of getters to
 * fill their caches up front.
 */
package com.bralerix.inputmethod.keyboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.utils.SubtypeStringUtils;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.internal.KeySpecParser;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.ExperimentUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;
import com.zendanex.cpufeatures.CpuFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class KeyboardPrefs implements BaseService {

    /**
     * Public mutable flag; this class only declares it and never reads or writes it.
     */
    public static boolean sEnabled = false;

    /**
     * Suffix of the pref key for the second wallpaper path, so the key is "WallpaperPath2".
     */
    private static int wallpaperSlotA = 2;

    /**
     * Suffix of the pref key for the main wallpaper path, so the key is "WallpaperPath3".
     */
    private static int wallpaperSlotB = 3;


    public static boolean isTestBuild() {
        return AppConfig2.testBuild;
    }

    /**
     * Gets the saved keyboard layout from shared preferences
     */
    public static String getKeyboardLayoutName() {
        return PrefUtils.getString(AppHelper.getContext(), "pref_keyboard_layout_name", null);
    }

    public static String getPackThemePackageName(String def) {
        return PrefUtils.getString(AppHelper.getContext(), "pref_pack_theme_package_name", def);
    }

    public static String getPackThemeFilePath(String def) {
        return PrefUtils.getString(AppHelper.getContext(), "pref_pack_theme_file_path", def);
    }

    /**
     * Sets the keyboard layout name in shared preferences
     */
    public static void setKeyboardLayoutName(String name) {
        PrefUtils.putString(
                AppHelper.getContext(), "pref_keyboard_layout_name", name);
    }

    public static void setKeepLayoutName(String name) {
        PrefUtils.putString(
                AppHelper.getContext(), "pref_keyboard_keep_layout_name", name);
    }

    public static void setPackThemePackageName(String name) {
        PrefUtils.putString(
                AppHelper.getContext(), "pref_pack_theme_package_name", name);
    }

    public static void setPackThemeFilePath(String path) {
        PrefUtils.putString(
                AppHelper.getContext(), "pref_pack_theme_file_path", path);
    }

    /**
     * Gets the saved keep keyboard layout from shared preferences
     */
    public static String getKeepLayoutName() {
        return PrefUtils.getString(AppHelper.getContext(), "pref_keyboard_keep_layout_name", null);
    }

    /**
     * Check if keyboard package is configured to have full screen
     */
    public static boolean isFullscreenConfigured(Resources res) {
        return res.getBoolean(R.bool.config_use_fullscreen_mode);
    }

    /**
     * Returns a height for the current orientation from one stored value. Portrait reads the
     * stored value as it is. Landscape takes away the keyboardHeightDiff dimension, which
     * setKeyboardHeight adds on landscape writes, takes away 80 more px when the selector bar is
     * on, then clamps to the min and max. For example, with a stored 560, a diff of 40 and the bar
     * on, landscape gives 560-40-80=440, which stays between a min of 399 and a max of 499.
     */
    public static int getKeyboardHeight(Context context) {
        int keyboardHeight = getDefaultKeyboardHeight(context.getResources());
        // Seeds the pref with the default on the first call, so each later read in both branches
        // finds a stored value.
        if (!PrefUtils.contains(context,
                "pref_keyboard_height")) {
            setKeyboardHeight(keyboardHeight, context);
        }
        int height;
        if (ResourceUtils.isPortrait(context)) {
            height = PrefUtils.
                    getInt(context, "pref_keyboard_height", keyboardHeight);
        } else {
            // The key was seeded above, so -1 comes back only when -1 itself was stored; that
            // value skips the landscape diff.
            if (PrefUtils.getInt(context,
                    "pref_keyboard_height", -1) == -1) {
                height = PrefUtils.getInt(context, "pref_keyboard_height", keyboardHeight);
            } else {
                height = PrefUtils.getInt(context,
                        "pref_keyboard_height", keyboardHeight) - (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff);
            }
            // Uses the InputState orientation here, while the branch above used
            // ResourceUtils.isPortrait, so the two checks can disagree for a moment during
            // rotation.
            if (InputState.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                    && isSelectorBarEnabled(AppHelper.getContext())) {
                height -= 80;
            }
            height = Math.max(Math.min(height, getMaxKeyboardHeight(context)), getMinKeyboardHeight(context));
        }
        return height;
    }

    /**
     * 80% of the default height, truncated; a default of 829 gives 663.
     */
    public static int getMinKeyboardHeight(Context context) {
        return (int) (0.8 * getDefaultKeyboardHeight(context.getResources()));
    }

    /**
     * Portrait may grow to 120% of the default (829 gives 994). Landscape is capped at the default
     * itself.
     */
    public static int getMaxKeyboardHeight(Context context) {
        int keyboardHeight = getDefaultKeyboardHeight(context.getResources());
        return ResourceUtils.isPortrait(AppHelper.getContext()) ? (int) ((double)keyboardHeight * 1.2d) : keyboardHeight;
    }

    /**
     * Portrait starts at 62% of the screen width and landscape at 26%. For example, a width of
     * 1080 gives 669 in portrait, plus 80 for the number row and 80 for an allowed selector bar,
     * so 829. A landscape width of 1920 gives 499, with no extras added.
     */
    public static int getDefaultKeyboardHeight(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        int keyboardHeight = (int) ((ResourceUtils.isPortrait(AppHelper.getContext()) ? 0.62 : 0.26) * (double) dm.widthPixels);
        if (ResourceUtils.isPortrait(AppHelper.getContext())) {
            if (hasNumberKey(AppHelper.getContext())) {
                keyboardHeight += 80;
            }
            // isSelectorBarAllowed is false in landscape, so inside this portrait branch it mostly
            // follows the selector bar pref.
            if (isSelectorBarAllowed(AppHelper.getContext())) {
                keyboardHeight += 80;
            }
        }
        return keyboardHeight;
    }

    /**
     * One-hand mode swaps in the stored one-hand width. Otherwise the resource default width is
     * used.
     */
    public static int getKeyboardWidth(Resources res, Context context) {
        if (isOneHandEnabled()) {
            return getOneHandDefaultWidth(context);
        } else {
            return ResourceUtils.getDefaultKeyboardWidth(res);
        }
    }

    public static boolean isOneHandEnabled() {
        return PrefUtils.getBoolean(AppHelper.getContext(), "pref_setting_one_hand", false);
    }

    /**
     * The default is the one_hand_keyboard_default_width fraction of the screen width, used until
     * setOneHandWidth stores a value.
     */
    private static int getOneHandDefaultWidth(Context context) {
        int screenWidth = ResourceUtils.getScreenWidth(context.getResources());
        return PrefUtils.getInt(context,
                "pref_setting_one_hand_width", (int) (context.getResources().getFraction(R.fraction.one_hand_keyboard_default_width, screenWidth, screenWidth)));
    }

    public static void setOneHandWidth(int width) {
        PrefUtils.putInt(AppHelper.getContext(), "pref_setting_one_hand_width", width);
    }

    public static void setOneHandEnabled(Boolean isEnabled) {
        PrefUtils.putBoolean(AppHelper.getContext(), "pref_setting_one_hand", isEnabled);
    }

    /**
     * Stores heights in portrait terms: landscape callers pass a landscape height, and
     * keyboardHeightDiff is added back so getKeyboardHeight can take it away again.
     */
    public static void setKeyboardHeight(int height, Context context) {
        if (ResourceUtils.isPortrait(context)) {
            PrefUtils.putInt(context, "pref_keyboard_height", height);
        } else {
            PrefUtils.putInt(context, "pref_keyboard_height", height + (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff));
        }
    }

    /**
     * Main wallpaper path under key "WallpaperPath" + wallpaperSlotB; the def is returned when
     * nothing is stored.
     */
    public static String getWallpaperPath(String def) {
        return PrefUtils.getString(AppHelper.getContext(), "WallpaperPath" + wallpaperSlotB, def);
    }

    public static void setWallpaperPath(String path) {
        PrefUtils.putString(AppHelper.getContext(), "WallpaperPath" + wallpaperSlotB, path);
    }

    public static String getWallpaperPathA(String def) {
        return PrefUtils.getString(AppHelper.getContext(), "WallpaperPath" + wallpaperSlotA, def);
    }

    /**
     * A null path removes the key, so getWallpaperPathA goes back to its def instead of returning
     * a stored null.
     */
    public static void setWallpaperPathA(String path) {
        if (path == null) {
            PrefUtils.remove(AppHelper.getContext(), "WallpaperPath" + wallpaperSlotA);
        } else {
            PrefUtils.putString(AppHelper.getContext(), "WallpaperPath" + wallpaperSlotA, path);
        }
    }

    /**
     * One-hand option values used here are 2 (set by this method) and 1 (the default and the reset
     * value).
     */
    public static void setOneHandOptionAlternate() {
        PrefUtils.putInt(AppHelper.getContext(), "pref_setting_one_hand_option", 2);
    }

    public static int getOneHandOption() {
        return PrefUtils.getInt(AppHelper.getContext(), "pref_setting_one_hand_option", 1);
    }

    public static void resetOneHandOption() {
        PrefUtils.putInt(AppHelper.getContext(), "pref_setting_one_hand_option", 1);
    }

    /**
     * Sets the emoji recent keys in shared preferences
     */
    public static void setEmojiRecentKeys(String suggestion) {
        PrefUtils.putString(AppHelper.getContext(), "emoji_recent_keys", suggestion);
    }

    /**
     * Get the emoji recent keys in shared preferences
     */
    public static String getEmojiRecentKeys() {
        return PrefUtils.getString(AppHelper.getContext(), "emoji_recent_keys", "");
    }

    /**
     * Written under "pref_keyboard_layout"; no getter in this class reads that key.
     */
    public static void setKeyboardLayout(int value) {
        PrefUtils.putInt(AppHelper.getContext(), "pref_keyboard_layout", value);
    }

    /**
     * Both the by-type and by-name variants share the "PREF_EMOJI_MASK_KEYS" prefix, so type 3 and
     * name "3" map to the same key. A missing entry reads as 0.
     */
    public static void setEmojiMaskKey(int type, int value) {
        PrefUtils.putInt(AppHelper.getContext(), "PREF_EMOJI_MASK_KEYS" + type, value);
    }

    public static int getEmojiMaskKey(int type) {
        return PrefUtils.getInt(AppHelper.getContext(), "PREF_EMOJI_MASK_KEYS" + type, 0);
    }

    public static void setEmojiMaskKeyByName(String name, int value) {
        PrefUtils.putInt(AppHelper.getContext(), "PREF_EMOJI_MASK_KEYS" + name, value);
    }

    public static int getEmojiMaskKeyByName(String name) {
        return PrefUtils.getInt(AppHelper.getContext(), "PREF_EMOJI_MASK_KEYS" + name, 0);
    }

    /**
     * Of the built-in emoji styles only "Default" has a preview drawable in the app; the others
     * show the preview image they were published with.
     */
    public static boolean hasPreviewResource(String styleName) {
        return TextUtils.equals("Default", styleName);
    }

    /**
     * The "System" emoji style draws the emojis as text in the system font.
     */
    public static boolean isTextStyle(String styleName) {
        return TextUtils.equals("System", styleName);
    }

    /**
     * The built-in "Default" style names its emoji images by code point ("emoji_u1f600"); the
     * downloaded styles leave out the "u".
     */
    public static boolean usesUnicodeEmojiNames(String styleName) {
        return TextUtils.equals("Default", styleName);
    }

    /**
     * Reads the default shared preferences directly and falls back to the resource default when
     * they are null or hold no entry.
     */
    public static boolean hasNumberKey(Context context) {
        final boolean defValue = context.getResources().getBoolean(R.bool.config_default_key_has_number_key);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp != null ? sp.getBoolean("pref_number_input_key", defValue) : defValue;
    }

    /**
     * Get the current dictionary info from shared preferences
     */
    public static String getDictionaryLocalInfo() {
        return PrefUtils.getString(AppHelper.getContext(), "dictionary_local_info", "");
    }

    /**
     * Set the current dictionary info in shared preferences
     */
    public static void setDictionaryLocalInfo(String state) {
        PrefUtils.putString(AppHelper.getContext(), "dictionary_local_info", state);
    }

    /**
     * Gets the current key sound name
     */
    public static String getKeySoundName(Context context, String def) {
        return PrefUtils.getString(context, "pref_keyboard_key_sound_name", def);
    }

    /**
     * Sets the current key sound name
     */
    public static void setKeySoundName(Context context, String name) {
        PrefUtils.putString(context, "pref_keyboard_key_sound_name", name);
    }

    /**
     * Accepts either the style name or its numeric form, so both "Default" and "0" count as the
     * default sound.
     */
    public static boolean isDefaultSound(String name) {
        return TextUtils.equals(name, "Default") || TextUtils.equals(name, "0");
    }

    public static boolean isSystemSound(String name) {
        return TextUtils.equals(name, "System") || TextUtils.equals(name, "1");
    }

    /**
     * Falls back to the predefined subtypes joined into one string when nothing is stored. A null
     * Resources or any exception while reading gives "".
     */
    public static String getCustomInputStyles(Resources res) {
        String result = "";
        if (res == null) {
            return result;
        }
        try {
            result = PrefUtils.getString(AppHelper.getContext(), "custom_input_styles", SubtypeStringUtils.join(res.getStringArray(R.array.predefined_subtypes)));
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static void setCustomInputStyles(String styles) {
        PrefUtils.putString(AppHelper.getContext(), "custom_input_styles", styles);
    }

    /**
     * Builds the key as locale + "_auto_correction_threshold", for example
     * "fr_FR_auto_correction_threshold". For a non-empty locale that does not start with "en",
     * "in" or "hi", the default index is "0"; for those prefixes or an empty locale, the caller's
     * oldThreshold is used.
     */
    public static String getAutoCorrectionThreshold(SharedPreferences prefs, String oldThreshold, String currentLocaleString) {
        String defaultThreshold = !TextUtils.isEmpty(currentLocaleString) && !currentLocaleString.startsWith("en") && !currentLocaleString.startsWith("in") && !currentLocaleString.startsWith("hi") ? "0" : oldThreshold;
        return prefs.getString(currentLocaleString + "_" + "auto_correction_threshold", defaultThreshold);
    }

    public static boolean isNeonSupported() {
        return CpuFeatures.hasNeon && AppConfig2.neonEnabled;
    }

    public static boolean isKeyPreviewOptionEnabled(Resources res) {
        return res.getBoolean(R.bool.config_enable_show_option_of_key_preview_popup);
    }

    /**
     * The stored "popup_on" choice counts only when the build shows that option. Otherwise the
     * resource default always decides.
     */
    public static boolean isKeyPreviewPopupEnabled(SharedPreferences prefs, Resources res) {
        boolean defaultKeyPreviewPopup = res.getBoolean(R.bool.config_default_key_preview_popup);
        if (isKeyPreviewOptionEnabled(res)) {
            return prefs.getBoolean("popup_on", defaultKeyPreviewPopup);
        }
        return defaultKeyPreviewPopup;
    }

    public static boolean isGestureInputConfigured(Resources res) {
        return res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);
    }

    /**
     * Turns a stored index string into a float threshold from the auto_correction_threshold_values
     * array. An index that is not a number or is out of range gives Float.MAX_VALUE.
     */
    private float parseAutoCorrectionThreshold(Resources res, String aacThresholdChooseFromIndex) {
        float aac = Float.MAX_VALUE;
        String[] aacThresholdValues = res.getStringArray(R.array.auto_correction_threshold_values);

        try {
            int aacThresholdIndex = Integer.parseInt(aacThresholdChooseFromIndex);
            if (aacThresholdIndex < 0 || aacThresholdIndex >= aacThresholdValues.length) {
                return aac;
            }
            String aacThresholdValue = aacThresholdValues[aacThresholdIndex];
            // Treat a string value of floatMaxValue and floatNegativeInfinity as
            // Float.MAX_VALUE and Float.NEGATIVE_INFINITY respectively.
            if ("floatMaxValue".equals(aacThresholdValue)) {
                return Float.MAX_VALUE;
            } else if ("floatNegativeInfinity".equals(aacThresholdValue)) {
                return Float.NEGATIVE_INFINITY;
            }
            aac = Float.parseFloat(aacThresholdValue);
            // Doubles the threshold only when the build is not lite, the "auto_correct_more"
            // experiment is on, the device language is "in", and the current subtype locale is
            // en_US or en_GB. For example, a table value of 0.5 becomes 1.0.
            if (!AppConfig2.isLiteVersion && ExperimentUtils.isEnabled(AppHelper.getContext(), "auto_correct_more") && "in".equals(Locale.getDefault().getLanguage())) {
                Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
                if (locale != null) {
                    String lang = locale.toString();
                    if ("en_US".equals(lang) || "en_GB".equals(lang)) {
                        aac *= 2.0f;
                    }
                }
            }
        } catch (NumberFormatException ex) {
        }
        return aac;
    }

    /**
     * Parses the device-specific vibration duration. If that value cannot be parsed, it logs the
     * override tables it came from and falls back to 8.
     */
    public static int getVibrationDurationDefault(Resources res) {
        try {
            return Integer.parseInt(ResourceUtils.getDeviceOverrideValue(res, R.array.keypress_vibration_durations));
        } catch (NumberFormatException ex) {
            // Report the device override tables that produced the unparsable value
            StringBuilder builder = new StringBuilder();
            builder.append("sDeviceOverrideValueMap = ").append(ResourceUtils.sDeviceOverrideValueMap);
            builder.append("\nBUILD_KEYS_AND_VALUES = ");
            for (int i = 0; i < ResourceUtils.BUILD_KEYS_AND_VALUES.length; i++) {
                builder.append(ResourceUtils.BUILD_KEYS_AND_VALUES[i]).append(",");
            }
            builder.append("\nsBuildKeyValues = ").append(ResourceUtils.sBuildKeyValues);
            builder.append("\nsBuildKeyValuesDebugString = ").append(ResourceUtils.sBuildKeyValuesDebugString);
            LogUtils.logException(new Exception(builder.toString()));
            return 8;
        }
    }

    /**
     * A stored value below 0, including the missing-key default of -1, means "no user choice", so
     * the device default is used.
     */
    public static int getVibrationDurationPref(SharedPreferences prefs, Resources res) {
        int vibrateInDuration = prefs.getInt("pref_vibration_duration_settings", -1);
        if (vibrateInDuration < 0) {
            return getVibrationDurationDefault(res);
        }
        return vibrateInDuration;
    }

    public static boolean isSoundEnabledPref(SharedPreferences sp, Resources res) {
        return sp.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_enabled));
    }

    /**
     * Gives 0.0 when the device override volume cannot be parsed; the exception is logged, not
     * thrown.
     */
    public static float getKeypressVolume(Resources res) {
        float result = 0.0f;
        try {
            result = Float.parseFloat(ResourceUtils.getDeviceOverrideValue(res, R.array.keypress_volumes));
        } catch (Exception e) {
			LogUtils.logException(e);
        }
        return result;
    }

    /**
     * Turns the sound_on pref into a sound name, "Default" or "Sound Off", and releases
     * AudioHapticManager so it picks up the change.
     */
    public static void refreshSoundState(Context context) {
        boolean enableSound = isSoundEnabledPref(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
        if (enableSound) {
            setKeySoundName(context, "Default");
        } else {
            setKeySoundName(context, "Sound Off");
        }
        AudioHapticManager.getInstance().release();
    }

    /**
     * Turning sound on only changes the name when it is "Sound Off": a theme with its own sound
     * gets "Theme.Sound", anything else gets "Default". Any other name, such as a custom one, is
     * kept. Turning sound off releases the theme's sound but leaves the stored name as it is.
     */
    public static void applySoundState(boolean check) {
        Context context = AppHelper.getContext();
        if (check) {
            KeyboardTheme themeModel;
            if ("Sound Off".equals(getKeySoundName(context, "Default"))) {
                themeModel = ThemeManager.getInstance().getCurrentTheme();
                if (themeModel == null || !themeModel.hasSound()) {
                    setKeySoundName(context, "Default");
                } else {
                    setKeySoundName(context, "Theme.Sound");
                }
            }
        } else {
            KeyboardTheme themeModel;
            themeModel = ThemeManager.getInstance().getCurrentTheme();
            if (themeModel != null && themeModel.hasSound()) {
                themeModel.releaseSound();
            }
        }
        AudioHapticManager.getInstance().release();
    }

    /**
     * Reads back the "package:/style" string written by setApkThemePackage. Java's split drops
     * trailing empty strings, so "pkg:/" (stored for a null style) gives ["pkg"] and a null style
     * in the pair. A value of only ":/" splits to nothing and returns null.
     */
    public static Pair<String, String> getApkThemePackage() {
        String name = PrefUtils.getString(AppHelper.getContext(), "pref_apktheme_package_name", null);
        if (name != null) {
            String[] items = name.split(":/");
            if (items.length != 0) {
                return new Pair<>(items[0], items.length > 1 ? items[1] : null);
            }
        }
        return null;
    }

    /**
     * A null style is stored as "", which getApkThemePackage reads back as null.
     */
    public static void setApkThemePackage(String packageName, String style) {
        if (style == null) {
            style = "";
        }
        PrefUtils.putString(AppHelper.getContext(), "pref_apktheme_package_name", packageName + ":/" + style);
    }

    public static void clearApkThemePackage() {
        PrefUtils.remove(AppHelper.getContext(), "pref_apktheme_package_name");
    }

    /**
     * Null prefs count as enabled, the same as a missing key.
     */
    public static boolean isEmojiKeyEnabled(SharedPreferences prefs) {
        return prefs != null ? prefs.getBoolean("pref_emoji_key", true) : true;
    }

    /**
     * Landscape always hides the selector bar. In portrait it follows isSelectorBarEnabled.
     */
    public static boolean isSelectorBarAllowed(Context context) {
        if (InputState.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        return isSelectorBarEnabled(context);
    }

    /**
     * Lite builds never enable the selector bar. Otherwise the user pref wins over the resource
     * default.
     */
    private static boolean isSelectorBarEnabled(Context context) {
        if (AppConfig2.isLiteVersion) {
            return false;
        }
        Resources res = context.getResources();
        boolean isSelectBar = res.getBoolean(R.bool.config_default_selector_bar);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            return prefs.getBoolean("pref_selector_bar", isSelectBar);
        }
        return isSelectBar;
    }

    public static boolean isPushKeyEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()).getBoolean("pref_push_key", true);
    }

    /**
     * Same key and default as isPushKeyEnabled, but against the caller's prefs, and null prefs
     * count as enabled.
     */
    public static boolean isPushKeyEnabledIn(SharedPreferences prefs) {
        return prefs == null ? true : prefs.getBoolean("pref_push_key", true);
    }

    /**
     * Stores whether developer options are enabled
     */
    public static void setDeveloperOptions(boolean enabled) {
        PrefUtils.putBoolean(AppHelper.getContext(), "pref_developer_options", enabled);
    }

    /**
     * The buildConfig argument is only the default, used while no value has been stored.
     */
    public static boolean isDeveloperOptions(boolean buildConfig) {
        return PrefUtils.getBoolean(AppHelper.getContext(), "pref_developer_options", buildConfig);
    }

    /**
     * The network check binds to the whole parenthesised OR. So either the log-service config (not
     * in lite builds) or the "emoji_recent_sticker" experiment must be on, and the device must
     * also be online.
     */
    public static boolean isEmojiRecommendationEnabled(Context context) {
        LogService logService = (LogService) ServiceManager.getService(ServiceCreator.SERVICE_LOG);
        return (!AppConfig2.isLiteVersion && logService.isConfigEnabled("emoji_recent_recommendation")
                || ExperimentUtils.isFeatureEnabled(context, "emoji_recent_sticker", false))
                && NetworkUtils.isNetworkConnected(context);
    }

    /**
     * Returns 0 whenever the "adjust_key_pos" experiment is on. Otherwise text mode takes the last
     * char of the country code mod 2: "US" ends in 'S' (83), giving 1. Non-text mode draws a
     * random value once, 0..1 for a new user's first open and 0..7 otherwise, and persists it so
     * later calls return the same value.
     */
    public static int getAdjustKeyPosition() {
        int position = 0;
        if (!ExperimentUtils.isFeatureEnabled(AppHelper.getContext(), "adjust_key_pos", false)) {
            if (AppConfig2.adjustKeyPosByText) {
                String country = NetworkUtils.getCountryCode(AppHelper.getContext());
                if (!TextUtils.isEmpty(country)) {
                    position = country.charAt(country.length() - 1) % 2;
                }
            } else {
                Context context = AppHelper.getContext();
                if (PrefUtils.contains(context, "pref_key_adjust_key_postion_type")) {
                    position = PrefUtils.readInt(context, "pref_key_adjust_key_postion_type");
                } else {
                    Random random = new Random();
                    if (AppHelper.isNewUserFirstOpen2()) {
                        position = random.nextInt(2);
                    } else {
                        position = random.nextInt(8);
                    }
                    PrefUtils.putInt(context, "pref_key_adjust_key_postion_type", position);
                }
            }
        }
        return position;
    }

    /**
     * Last character of the country code mod 2, so 0 or 1; an empty or null code gives 0.
     */
    public static int getKeyPosOffset() {
        String country = NetworkUtils.getCountryCode(AppHelper.getContext());
        if (TextUtils.isEmpty(country)) {
            return 0;
        }
        return country.charAt(country.length() - 1) % 2;
    }

    public static int getKeyPosOffsetAlt() {
        String country = NetworkUtils.getCountryCode(AppHelper.getContext());
        if (TextUtils.isEmpty(country)) {
            return 0;
        }
        return country.charAt(country.length() - 1) % 2;
    }

    /**
     * When the dismiss-delay feature is on, a new user's first open with no stored flag gets a
     * coin flip, or true when previewDismissForced is set, and the flag is stored. Any later call
     * reads the flag. With the flag set, the default delay string is "0"; otherwise it is the
     * linger timeout resource. A stored user string still wins, and Integer.parseInt throws if
     * that string is not an integer.
     */
    public static int getPreviewDismissDelay(SharedPreferences prefs, Resources res) {
        boolean differentDelay = false;
        if (AppConfig2.previewDismissDelayEnabled) {
            if (AppHelper.isNewUserFirstOpen2() && !PrefUtils.contains(AppHelper.getContext(), "pref_key_preview_popup_dismiss_no_delay")) {
                if ((new Random().nextInt(2) == 1 || AppConfig2.previewDismissForced)) {
                    differentDelay = true;
                }
                PrefUtils.putBoolean(AppHelper.getContext(), "pref_key_preview_popup_dismiss_no_delay", differentDelay);
            } else {
                differentDelay = PrefUtils.readBoolean(AppHelper.getContext(), "pref_key_preview_popup_dismiss_no_delay");
            }
        }
        return Integer.parseInt(prefs.getString("pref_key_preview_popup_dismiss_delay",
                differentDelay ? "0" : Integer.toString(res.getInteger(R.integer.config_key_preview_linger_timeout))));
    }

    /**
     * Set by init(); every instance getter reads resources or prefs through it.
     */
    private Context context;

    /**
     * Context of the installed package named by the emoji style, or null when no such package
     * could be opened; see getKeyboardContext.
     */
    private Context packageContext;

    /**
     * Default shared preferences, set by init(); instance getters read from it and setters write
     * through it with apply().
     */
    private SharedPreferences prefs;

    private boolean started = false;

    private String emojiStyle;

    /**
     * Plain flag for callers; nothing in this class acts on it, and reset() leaves it alone.
     */
    private boolean pendingReload = false;

    private String message;

    /**
     * Attributes of the editor seen when first asked for; kept until reset() clears it.
     */
    private InputAttributes keyboardConfig;

    /**
     * Resource ids of the three accepted suggestion-visibility strings; suggestionVisibility
     * caches the id that matched.
     */
    private static final int[] SUGGESTION_VISIBILITY_VALUES = {
            R.string.prefs_suggestion_visibility_show_value,
            R.string.prefs_suggestion_visibility_show_only_portrait_value,
            R.string.prefs_suggestion_visibility_hide_value
    };

    /**
     * Tri-state caches from here on: -1 not read yet, 1 true, 0 false. reset() sets them back to
     * -1.
     */
    private int separateLandscape = -1;

    private int emojiBlackAndWhite = -1;

    private int emojiStyleTipShown = -1;

    private int sentenceSeparator = -1;

    /**
     * Lazily loaded from resources and kept across reset(), like the sorted code-point arrays
     * below.
     */
    private String wordSeparators;

    private int[] wordConnectors;

    private int[] symbolsFollowedBySpace;

    private int[] symbolsPrecededBySpace;

    private String defaultStyle;

    private int autoCap = -1;

    private int hasSpaces = -1;

    private long doubleSpacePeriodTimeout = -1L;

    private int vibrateOn = -1;

    private int soundOn = -1;

    private int voiceKeyEnabled = -1;

    private int popupOn = -1;

    /**
     * Uses any negative value as "not read yet", because a real volume is never below 0.
     */
    private float keyPressVolume = -1.0F;

    /**
     * -1F marks "not computed". getAutoCorrectionThreshold compares against it exactly.
     */
    private float autoCorrectionThreshold = -1.0F;

    private int blockOffensive = -1;

    private int nextWordPrediction = -1;

    private int suggestionVisibility = -1;

    private int autoCorrection = -1;

    private int doubleSpacePeriod = -1;

    private int gestureInput = -1;

    private int gesturePreviewTrail = -1;

    private int phraseGesture = -1;

    private SuggestedWords suggestedPunctuations;

    private int longpressTimeout = -1;

    private int vibrationDuration = -1;

    private int slidingKeyPreview = -1;

    /**
     * Reads the "msg" pref only while the cache is null. A null stored value is read again on each
     * call. setMessage changes only the cache, not the pref.
     */
    public String getMessage() {
        if (message == null) {
            message = PrefUtils.readString(context, "msg");
            return message;
        } else {
            return message;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A missing "pref_need_show_emoji_style_tip" reads as false, so the tip shows only after
     * setEmojiStyleTipShown(true) has stored true.
     */
    public boolean shouldShowEmojiStyleTip() {
        boolean show = true;
        if (emojiStyleTipShown == -1) {
            if (!PrefUtils.getBoolean(context, "pref_need_show_emoji_style_tip", false)) {
                show = false;
            }
            emojiStyleTipShown = show ? 1 : 0;
            return show;
        } else {
            if (emojiStyleTipShown <= 0) {
                show = false;
            }
            return show;
        }
    }

    /**
     * Writes the same value that shouldShowEmojiStyleTip reads, so passing true makes the tip show
     * and passing false hides it.
     */
    public void setEmojiStyleTipShown(boolean styleTipShown) {
        emojiStyleTipShown = styleTipShown ? 1 : 0;
        PrefUtils.putBoolean(
                AppHelper.getContext(), "pref_need_show_emoji_style_tip", styleTipShown);
    }

    /**
     * A stored true is trusted as is. A stored false, or no value, runs the BitmapUtils check and
     * stores its result, so after a reset() a false result is checked again while a true one never
     * is.
     */
    public boolean isEmojiBlackAndWhite() {
        boolean enabled = true;
        if (emojiBlackAndWhite == -1) {
            if (!PrefUtils.readBoolean(context, "isEmojiBlackandWhite")) {
                boolean isBlackAndWhite = BitmapUtils.isEmojiBlackAndWhite(context);
                if (!isBlackAndWhite) {
                    enabled = false;
                }
                emojiBlackAndWhite = enabled ? 1 : 0;
                PrefUtils.putBoolean(context, "isEmojiBlackandWhite", isBlackAndWhite);
                return isBlackAndWhite;
            } else {
                boolean isBlackAndWhite = PrefUtils.readBoolean(context, "isEmojiBlackandWhite");
                if (!isBlackAndWhite) {
                    enabled = false;
                }
                emojiBlackAndWhite = enabled ? 1 : 0;
                return isBlackAndWhite;
            }
        } else {
            if (emojiBlackAndWhite <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public String getEmojiStyleName() {
        return PrefUtils.getString(context, "list_emoji_style1", defaultStyle);
    }

    /**
     * On the first call, the "prefers system" checks change defaultStyle to "System" for later
     * calls too. If a "requires system" check passes and the user never chose a style, "System" is
     * forced and stored. Otherwise the stored style or the default is loaded, and setEmojiStyle
     * stores it again.
     */
    public String getEmojiStyle() {
        String style;
        if (emojiStyle == null) {
            if ((NetworkUtils.prefersSystemEmojiByBrand() || NetworkUtils.prefersSystemEmojiByModel() || NetworkUtils.prefersSystemEmojiByOs())) {
                defaultStyle = "System";
            }
            if ((NetworkUtils.requiresSystemEmojiByOs() || NetworkUtils.requiresSystemEmojiByBrand())
                    && !PrefUtils.contains(context, "list_emoji_style1")) {
                setEmojiStyle("System");
                return "System";
            }
            style = PrefUtils.getString(context, "list_emoji_style1", defaultStyle);
            setEmojiStyle(style);
            return style;
        } else {
            style = emojiStyle;
        }
        return style;
    }

    /**
     * Always stores the name and clears packageContext before trying to open a package of that
     * name. For a name that is not an installed package the call throws, the error is ignored, and
     * getKeyboardContext falls back to the app context.
     */
    public void setEmojiStyle(String style) {
        emojiStyle = style;
        packageContext = null;
        PrefUtils.putString(context, "list_emoji_style1", style);
        try {
            packageContext = context.createPackageContext(style, Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception ignored) {
        }
    }

    /**
     * Goes back to defaultStyle, which is "System" or "Default" from init() or "System" if
     * getEmojiStyle changed it.
     */
    public void applyEmojiStyle() {
        setEmojiStyle(defaultStyle);
    }

    public boolean isPendingReload() {
        return pendingReload;
    }

    public void setPendingReload(boolean reload) {
        pendingReload = reload;
    }

    /**
     * The suggestion strip must be on for the editor, and then either auto-correction or the
     * suggestion setting for the current orientation is enough.
     */
    public boolean needsSuggestionBar() {
        InputAttributes inputAttributes = getKeyboardConfig();
        boolean needed = false;
        if (inputAttributes.isSettingsSuggestionStripOn && (isAutoCorrectionEnabled()
                || isSuggestionVisible(InputState.getInstance().getOrientation()))) {
            needed = true;
        }
        return needed;
    }

    public boolean isFullscreenKeyboard() {
        return getKeyboardConfig().fullscreen;
    }

    /**
     * True only when landscape is kept separate and the layout id is the qwerty XML.
     */
    public boolean isQwertyLayout(int keyboardLayoutSetId) {
        return isKeyboardLandSeparate()
                && keyboardLayoutSetId == R.xml.kbd_qwerty;
    }

    /**
     * Resources for emoji drawing come from the style package when one was opened, else from the
     * app.
     */
    public Context getKeyboardContext() {
        return packageContext != null ? packageContext : context;
    }

    /**
     * Missing pref reads as false; the value is cached until setKeyboardLandSeparate or reset().
     */
    public boolean isKeyboardLandSeparate() {
        boolean enabled = true;
        if (separateLandscape == -1) {
            boolean isKeyboardLandAllowed = PrefUtils.getBoolean(context, "PREF_KEYBORD_LAND_SEPARATE", false);
            if (!isKeyboardLandAllowed) {
                enabled = false;
            }
            separateLandscape = enabled ? 1 : 0;
            return isKeyboardLandAllowed;
        } else {
            if (separateLandscape <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setKeyboardLandSeparate(boolean separate) {
        separateLandscape = separate ? 1 : 0;
        PrefUtils.putBoolean(context, "PREF_KEYBORD_LAND_SEPARATE", separate);
    }

    /**
     * Built from the editor and fullscreen mode current at the first call. Later editors do not
     * change it until reset() sets it back to null, so isInputAllowed and the auto-correction
     * cache compare against that first editor.
     */
    public InputAttributes getKeyboardConfig() {
        if (keyboardConfig == null) {
            keyboardConfig = new InputAttributes(
                    EditorInfoHolder.getInstance().getCurrentEditorInfo(), LatinIME.getInstance().isFullscreenMode());
            return keyboardConfig;
        } else {
            return keyboardConfig;
        }
    }

    public boolean isCompactKeyboard() {
        return getKeyboardConfig().applicationSpecifiedCompletionOn;
    }

    /**
     * Stores the default height only on first run, so a height the user chose is never
     * overwritten.
     */
    private static void ensureKeyboardHeight(Context context) {
        int keyboardHeight = getDefaultKeyboardHeight(context.getResources());
        if (!PrefUtils.contains(context,
                "pref_keyboard_height")) {
            setKeyboardHeight(keyboardHeight, context);
        }
    }

    /**
     * A stored value below 0 means no user choice, and the resource default is used instead.
     */
    public int getLongpressTimeout() {
        if (longpressTimeout == -1) {
            longpressTimeout = prefs.getInt("pref_key_longpress_timeout", -1);
            if (longpressTimeout < 0) {
                longpressTimeout = context.getResources().getInteger(R.integer.config_default_longpress_key_timeout);
            }
            return longpressTimeout;
        } else {
            return longpressTimeout;
        }
    }

    /**
     * Changes only the cache; nothing is written, so reset() followed by a read brings back the
     * stored or default timeout.
     */
    public void setLongpressTimeout(int timeout) {
        longpressTimeout = timeout;
    }

    public int getVibrationDuration() {
        if (vibrationDuration == -1) {
            vibrationDuration = getVibrationDurationPref(prefs, context.getResources());
            return vibrationDuration;
        } else {
            return vibrationDuration;
        }
    }

    /**
     * The resource string is turned into code points once and sorted, because binarySearch needs a
     * sorted array.
     */
    public boolean isSymbolPrecededBySpace(int code) {
        if (symbolsPrecededBySpace == null) {
            symbolsPrecededBySpace = StringUtils.toCodePoints(context.getResources().getString(R.string.symbols_preceded_by_space));
            Arrays.sort(symbolsPrecededBySpace);
        }
        return Arrays.binarySearch(symbolsPrecededBySpace, code) >= 0;
    }

    public boolean isSymbolFollowedBySpace(int code) {
        if (symbolsFollowedBySpace == null) {
            symbolsFollowedBySpace = StringUtils.toCodePoints(context.getResources().getString(R.string.symbols_followed_by_space));
            Arrays.sort(symbolsFollowedBySpace);
        }
        return Arrays.binarySearch(symbolsFollowedBySpace, code) >= 0;
    }

    public int getSentenceSeparator() {
        if (sentenceSeparator == -1) {
            sentenceSeparator = context.getResources().getInteger(R.integer.sentence_separator);
            return sentenceSeparator;
        } else {
            return sentenceSeparator;
        }
    }

    /**
     * Checks the cached emoji style name against the sound names, so "Default", "0", "System" and
     * "1" all give true; a null style gives false.
     */
    public boolean isSystemOrDefault() {
        return isDefaultSound(emojiStyle) || isSystemSound(emojiStyle);
    }

    /**
     * Loads the separator string on first use and shares it with getWordSeparators; reset() does
     * not clear it.
     */
    public boolean isWordSeparator(int code) {
        if (wordSeparators == null) {
            wordSeparators = context.getResources().getString(R.string.symbols_word_separators);
        }
        return wordSeparators.contains(String.valueOf((char) code));
    }

    public String getWordSeparators() {
        if (wordSeparators == null) {
            wordSeparators = context.getResources().getString(R.string.symbols_word_separators);
        }
        return wordSeparators;
    }

    public boolean isWordConnector(int code) {
        if (wordConnectors == null) {
            wordConnectors = StringUtils.toCodePoints(context.getResources().getString(R.string.symbols_word_connectors));
            Arrays.sort(wordConnectors);
        }
        return Arrays.binarySearch(wordConnectors, code) >= 0;
    }

    /**
     * A letter in any script, or one of the sorted word-connector code points, counts as part of a
     * word.
     */
    public boolean isWordChar(int chr) {
        return Character.isLetter(chr) || isWordConnector(chr);
    }

    /**
     * Splits the suggested_punctuations key specs and builds the word list once; it is kept across
     * reset().
     */
    public SuggestedWords getSuggestedDictionary() {
        if (suggestedPunctuations == null) {
            suggestedPunctuations = buildSuggestionDictionary(KeySpecParser.splitKeySpecs(context.getResources().getString(R.string.suggested_punctuations)));
        }
        return suggestedPunctuations;
    }

    /**
     * Clears the tri-state, float and config caches plus emojiStyle and message. The separator
     * strings, the code-point arrays, the punctuation list, packageContext and defaultStyle are
     * kept.
     */
    public void reset() {
        separateLandscape = -1;
        emojiBlackAndWhite = -1;
        emojiStyleTipShown = -1;
        emojiStyle = null;
        message = null;
        keyboardConfig = null;
        sentenceSeparator = -1;
        autoCap = -1;
        hasSpaces = -1;
        doubleSpacePeriodTimeout = -1L;
        vibrateOn = -1;
        soundOn = -1;
        voiceKeyEnabled = -1;
        popupOn = -1;
        keyPressVolume = -1.0F;
        autoCorrectionThreshold = -1.0F;
        blockOffensive = -1;
        nextWordPrediction = -1;
        suggestionVisibility = -1;
        autoCorrection = -1;
        doubleSpacePeriod = -1;
        gestureInput = -1;
        gesturePreviewTrail = -1;
        phraseGesture = -1;
        longpressTimeout = -1;
        vibrationDuration = -1;
        slidingKeyPreview = -1;
    }

    /**
     * Each font module is set up only when its isSupport() check passes.
     */
    private void initFonts(Context context) {
        if (CoolFont.isSupport()) {
            CoolFont.getInstance().initCoolFontStyle(context, null);
        }
        if (Font.isSupport()) {
            Font.getInstance().initFontType(context);
        }
    }

    /**
     * Pads the recent-emoji list up to the emoji_keyboard_max_key_count resource, using the
     * fallback code points in order. For example, 5 stored keys and a count of 24 append the first
     * 19 fallbacks. At most 28 can be added, and they are appended without checking whether a key
     * is already present. A null list or a full one is left as it is.
     */
    private void initEmojiKeys(Context context) {
        if (context == null) {
            return;
        }
        List<Object> keys = StringUtils.stringToList(getEmojiRecentKeys());
        int needCount = context.getResources().getInteger(R.integer.emoji_keyboard_max_key_count);
        if (keys != null && keys.size() < needCount) {
            int[] defaultKeys = new int[]{
                    0x1F602,
                    0x2764,
                    0x1F60D,
                    0x1F618,
                    0x1F62D,
                    0x1F60A,
                    0x1F498,
                    0x263A,
                    0x1F495,
                    0x1F49C,
                    0x1F496,
                    0x1F601,
                    0x1F497,
                    0x1F612,
                    0x1F44C,
                    0x1F648,
                    0x1F380,
                    0x1F622,
                    0x1F60F,
                    0x1F44F,
                    0x1F42B,
                    0x1F436,
                    0x1F431,
                    0x1F42D,
                    0x1F439,
                    0x1F430,
                    0x1F43B,
                    0x1F43C
            };
            int needAddCount = needCount - keys.size();
            // An empty list is replaced by a new one before items are added to it.
            if (keys.isEmpty()) {
                keys = CollectionUtils.newArrayList();
            }
            for (int i = 0; i < needAddCount && i < defaultKeys.length; i++) {
                keys.add(defaultKeys[i]);
            }
            setEmojiRecentKeys(StringUtils.listToString(keys));
        }
    }

    /**
     * Default true when the "auto_cap" pref is missing; setAutoCap keeps the cache and the pref in
     * step.
     */
    public boolean isAutoCap() {
        boolean enabled = true;
        if (autoCap == -1) {
            boolean autoCapSetting = prefs.getBoolean("auto_cap", true);
            if (!autoCapSetting) {
                enabled = false;
            }
            autoCap = enabled ? 1 : 0;
            return autoCapSetting;
        } else {
            if (autoCap <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setAutoCap(boolean autoCapSetting) {
        autoCap = autoCapSetting ? 1 : 0;
        prefs.edit().putBoolean("auto_cap", autoCapSetting).apply();
    }

    /**
     * Read only from the current_language_has_spaces resource; there is no pref and no setter.
     */
    public boolean hasSpaces() {
        boolean enabled = true;
        if (hasSpaces == -1) {
            boolean spacesBool = context.getResources().getBoolean(R.bool.current_language_has_spaces);
            if (!spacesBool) {
                enabled = false;
            }
            hasSpaces = enabled ? 1 : 0;
            return spacesBool;
        } else {
            if (hasSpaces <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public long getDoubleSpacePeriodTimeout() {
        if (doubleSpacePeriodTimeout == -1L) {
            doubleSpacePeriodTimeout = context.getResources().getInteger(R.integer.config_double_space_period_timeout);
            return doubleSpacePeriodTimeout;
        } else {
            return doubleSpacePeriodTimeout;
        }
    }

    /**
     * Needs both a hardware vibrator and the pref, so on a device without a vibrator this stays
     * false whatever the user picked.
     */
    public boolean isVibrateOn() {
        boolean enabled = true;
        if (vibrateOn == -1) {
            boolean vibrateSetting = AudioHapticManager.getInstance().hasVibrator() &&
                    prefs.getBoolean("vibrate_on", context.getResources().getBoolean(R.bool.config_default_vibration_enabled));
            if (!vibrateSetting) {
                enabled = false;
            }
            vibrateOn = enabled ? 1 : 0;
            return vibrateSetting;
        } else {
            if (vibrateOn <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setVibrateOn(boolean vibrateSetting) {
        vibrateOn = vibrateSetting ? 1 : 0;
        prefs.edit().putBoolean("vibrate_on", vibrateSetting).apply();
    }

    public boolean isSoundOn() {
        boolean enabled = true;
        if (soundOn == -1) {
            boolean soundSetting = prefs.getBoolean("sound_on", context.getResources().getBoolean(R.bool.config_default_sound_enabled));
            if (!soundSetting) {
                enabled = false;
            }
            soundOn = enabled ? 1 : 0;
            return soundSetting;
        } else {
            if (soundOn <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    /**
     * Besides storing the flag, it runs applySoundState, so the sound name and the theme's sound
     * follow the switch.
     */
    public void setSoundOn(boolean soundSetting) {
        soundOn = soundSetting ? 1 : 0;
        prefs.edit().putBoolean("sound_on", soundSetting).apply();
        applySoundState(soundSetting);
    }

    /**
     * The voice key is hidden in password fields, and hidden unless the shortcut IME is enabled and
     * the cached setting is on. A null editor counts as input type 0.
     */
    public boolean isVoiceKeyVisible(EditorInfo editorInfo) {
        // Fills the cache once from isVoiceInputEnabled. The editor's input type and the shortcut
        // state are checked again on every call.
        boolean voiceKeySetting = voiceKeyEnabled > 0;
        if (voiceKeyEnabled == -1) {
            voiceKeySetting = isVoiceInputEnabled(prefs, context.getResources());
            voiceKeyEnabled = voiceKeySetting ? 1 : 0;
        }
        boolean shortcutImeEnabled = SubtypeSwitcher.getInstance().isShortcutEnabled();
        int inputType = 0;
        if (editorInfo != null) {
            inputType = editorInfo.inputType;
        }
        boolean passwordInput = InputTypeUtils.isPasswordInputType(inputType);
        // A password field hides the key. Because the result below also needs the setting, the key
        // shows only when the setting is on, the shortcut is enabled and the field is not a
        // password.
        if (passwordInput && voiceKeySetting) {
            return false;
        }
        return shortcutImeEnabled && voiceKeySetting;
    }

    // Resets the voice input key to off once whenever the stored voice mode differs from the main mode
    private static boolean isVoiceInputEnabled(SharedPreferences prefs, Resources res) {
        String mainMode = res.getString(R.string.voice_mode_main);
        String voiceMode = PrefUtils.getString(AppHelper.getContext(), "voice_mode", mainMode);
        if (voiceMode != null && !voiceMode.equals(mainMode)) {
            PrefUtils.putString(AppHelper.getContext(), "voice_mode", mainMode);
            prefs.edit().putBoolean("pref_voice_input_key", false).apply();
        }
        return prefs.getBoolean("pref_voice_input_key", true);
    }

    public boolean isPopupOn() {
        boolean enabled = true;
        if (popupOn == -1) {
            boolean popupSetting = isKeyPreviewPopupEnabled(prefs, context.getResources());
            if (!popupSetting) {
                enabled = false;
            }
            popupOn = enabled ? 1 : 0;
            return popupSetting;
        } else {
            if (popupOn <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    /**
     * Sets whether key preview popup is on or off
     */
    public void setPopupOn(boolean previewSetting) {
        popupOn = previewSetting ? 1 : 0;
        prefs.edit().putBoolean("popup_on", previewSetting).apply();
    }

    /**
     * The user's stored volume wins when it is 0 or more. Otherwise the device override volume is
     * used, which is 0.0 if that could not be parsed.
     */
    public float getKeyPressVolume() {
        if (keyPressVolume < 0) {
            float paramVolume = PrefUtils.getFloat(context, "pref_keypress_sound_volume", -1.0F);
            if (paramVolume >= 0) {
                keyPressVolume = paramVolume;
            } else {
                keyPressVolume = getKeypressVolume(context.getResources());
            }
            return keyPressVolume;
        } else {
            return keyPressVolume;
        }
    }

    /**
     * Writes through PrefUtils rather than prefs, the same route getKeyPressVolume reads from.
     */
    public void setKeyPressVolume(float value) {
        PrefUtils.putFloat(context, "pref_keypress_sound_volume", value);
        keyPressVolume = value;
    }

    /**
     * Looks up the stored threshold index for the current subtype locale, with the "modest" index
     * as the default for the locales that keep it, and turns it into a float. Both
     * resetAutoCorrection and reset() clear the cached value.
     */
    public float getAutoCorrectionThreshold() {
        float threshold;
        if (autoCorrectionThreshold == -1F) {
            Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
            // locale.toString() needs SubtypeSwitcher to return a locale here; unlike
            // parseAutoCorrectionThreshold, there is no null check.
            String aacThresholdChooseFromIndex = getAutoCorrectionThreshold(prefs, context.getString(R.string.auto_correction_threshold_mode_index_modest), locale.toString());
            threshold = parseAutoCorrectionThreshold(context.getResources(), aacThresholdChooseFromIndex);
            autoCorrectionThreshold = threshold;
        } else {
            threshold = autoCorrectionThreshold;
        }
        return threshold;
    }

    public boolean isBlockOffensive() {
        boolean enabled = true;
        if (blockOffensive == -1) {
            boolean blockOffensiveSetting = prefs.getBoolean("pref_key_block_potentially_offensive",
                    context.getResources().getBoolean(R.bool.config_block_potentially_offensive));
            if (!blockOffensiveSetting) {
                enabled = false;
            }
            blockOffensive = enabled ? 1 : 0;
            return blockOffensiveSetting;
        } else {
            if (blockOffensive <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setBlockOffensive(boolean blockOffensiveSetting) {
        blockOffensive = blockOffensiveSetting ? 1 : 0;
        prefs.edit().putBoolean("pref_key_block_potentially_offensive", blockOffensiveSetting).apply();
    }

    /**
     * Not cached; every call reads prefs, with a default of true.
     */
    public boolean isContactsDictEnabled() {
        return prefs.getBoolean("pref_key_use_contacts_dict", true);
    }

    /**
     * The input style the engine is queried with: 1 with gesture typing on, 0 for key taps.
     */
    public int getInputMode() {
        return isGestureInput() ? 1 : 0;
    }

    /**
     * Whether the engine takes the previous words from the text before the cursor rather than
     * only from the last picked suggestion.
     */
    public boolean isContextFromInputEnabled() {
        return prefs.getBoolean("context_from_input", true);
    }

    /**
     * How many previous words the engine's context holds.
     */
    public int getNgramWordCount() {
        return 2;
    }

    public boolean isNextWordPrediction() {
        boolean enabled = true;
        if (nextWordPrediction == -1) {
            boolean nextWordSetting = prefs.getBoolean("next_word_prediction",
                    context.getResources().getBoolean(R.bool.config_default_next_word_prediction));
            if (!nextWordSetting) {
                enabled = false;
            }
            nextWordPrediction = enabled ? 1 : 0;
            return nextWordSetting;
        } else {
            if (nextWordPrediction <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setNextWordPrediction(boolean nextWordSetting) {
        nextWordPrediction = nextWordSetting ? 1 : 0;
        prefs.edit().putBoolean("next_word_prediction", nextWordSetting).apply();
    }

    /**
     * The cache holds the resource id of the matching setting, not the result, so a later call
     * with another orientation is judged again. A stored string that matches none of the three
     * leaves the cache at -1 and falls through to false, and it is read again on the next call.
     */
    public boolean isSuggestionVisible(int orientation) {
        boolean visible = false;
        if (suggestionVisibility == -1) {
            Resources res = context.getResources();
            String showSuggestionsValue = prefs.getString("show_suggestions_setting",
                    res.getString(R.string.prefs_suggestion_visibility_default_value));
            for (int value : SUGGESTION_VISIBILITY_VALUES) {
                if (showSuggestionsValue.equals(res.getString(value))) {
                    suggestionVisibility = value;
                    if (value == R.string.prefs_suggestion_visibility_show_value) {
                        return true;
                    } else if (value == R.string.prefs_suggestion_visibility_show_only_portrait_value
                            && orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        if (suggestionVisibility == R.string.prefs_suggestion_visibility_show_value) {
            visible = true;
        } else if (suggestionVisibility == R.string.prefs_suggestion_visibility_show_only_portrait_value
                && orientation == Configuration.ORIENTATION_PORTRAIT) {
            visible = true;
        }
        return visible;
    }

    /**
     * Auto-correction is on unless the stored index equals the "off" index or the cached editor
     * config sets inputTypeNoAutoCorrect. The result is cached until resetAutoCorrection or
     * reset().
     */
    public boolean isAutoCorrectionEnabled() {
        boolean enabled = true;
        if (autoCorrection == -1) {
            Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
            String currentAutoCorrectionSetting = getAutoCorrectionThreshold(prefs, context.getResources().getString(R.string.auto_correction_threshold_mode_index_modest), locale.toString());
            boolean autoCorrectionAvailable = !currentAutoCorrectionSetting.equals(
                    context.getResources().getString(R.string.auto_correction_threshold_mode_index_off));
            boolean autoCorrectionEnabled = autoCorrectionAvailable && !getKeyboardConfig().inputTypeNoAutoCorrect;
            if (!autoCorrectionEnabled) {
                enabled = false;
            }
            autoCorrection = enabled ? 1 : 0;
            return autoCorrectionEnabled;
        } else {
            if (autoCorrection <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    /**
     * Clears both auto-correction caches so the next reads check the locale, the index and the
     * editor config again.
     */
    public void resetAutoCorrection(boolean autoCorrect) {
        autoCorrection = -1;
        autoCorrectionThreshold = -1.0F;
    }

    public boolean isDoubleSpacePeriod() {
        boolean enabled = true;
        if (doubleSpacePeriod == -1) {
            boolean doubleSpacePeriodSetting = prefs.getBoolean("pref_key_use_double_space_period", true);
            if (!doubleSpacePeriodSetting) {
                enabled = false;
            }
            doubleSpacePeriod = enabled ? 1 : 0;
            return doubleSpacePeriodSetting;
        } else {
            if (doubleSpacePeriod <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setDoubleSpacePeriod(boolean doubleSetting) {
        doubleSpacePeriod = doubleSetting ? 1 : 0;
        prefs.edit().putBoolean("pref_key_use_double_space_period", doubleSetting).apply();
    }

    /**
     * Needs the build flag and the "gesture_input" pref, default true. getInputMode turns this
     * into 1 or 0.
     */
    public boolean isGestureInput() {
        boolean enabled = true;
        if (gestureInput == -1) {
            boolean gestureInput2;
            if (isGestureInputConfigured(context.getResources()) && prefs.getBoolean("gesture_input", true)) {
                gestureInput2 = true;
            } else {
                gestureInput2 = false;
            }
            if (!gestureInput2) {
                enabled = false;
            }
            gestureInput = enabled ? 1 : 0;
            return gestureInput2;
        }
        if (gestureInput <= 0) {
            enabled = false;
        }
        return enabled;
    }

    public void setGestureInput(boolean gestureInputSetting) {
        gestureInput = gestureInputSetting ? 1 : 0;
        prefs.edit().putBoolean("gesture_input", gestureInputSetting).apply();
    }

    public boolean isGesturePreviewTrail() {
        boolean enabled = true;
        if (gesturePreviewTrail == -1) {
            boolean gesturePreviewTrailSetting = prefs.getBoolean("pref_gesture_preview_trail", true);
            if (!gesturePreviewTrailSetting) {
                enabled = false;
            }
            gesturePreviewTrail = enabled ? 1 : 0;
            return gesturePreviewTrailSetting;
        } else {
            if (gesturePreviewTrail <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setGesturePreviewTrail(boolean value) {
        gesturePreviewTrail = value ? 1 : 0;
        prefs.edit().putBoolean("pref_gesture_preview_trail", value).apply();
    }

    public boolean isSlidingKeyPreview() {
        boolean enabled = true;
        if (slidingKeyPreview == -1) {
            boolean slidingKeyPreviewSetting = prefs.getBoolean("pref_sliding_key_input_preview", true);
            if (!slidingKeyPreviewSetting) {
                enabled = false;
            }
            slidingKeyPreview = enabled ? 1 : 0;
            return slidingKeyPreviewSetting;
        } else {
            if (slidingKeyPreview <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    public void setSlidingKeyPreview(boolean slidingKeyPreviewSetting) {
        slidingKeyPreview = slidingKeyPreviewSetting ? 1 : 0;
        prefs.edit().putBoolean("pref_sliding_key_input_preview", slidingKeyPreviewSetting).apply();
    }

    /**
     * Reads through PrefUtils rather than prefs, with the resource value as the default.
     */
    public boolean isPhraseGesture() {
        boolean enabled = true;
        if (phraseGesture == -1) {
            boolean phraseGestureSetting = PrefUtils.getBoolean(context, "pref_gesture_space_aware",
                    context.getResources().getBoolean(R.bool.config_default_phrase_gesture_enabled));
            if (!phraseGestureSetting) {
                enabled = false;
            }
            phraseGesture = enabled ? 1 : 0;
            return phraseGestureSetting;
        } else {
            if (phraseGesture <= 0) {
                enabled = false;
            }
            return enabled;
        }
    }

    /**
     * Compares the editor with the cached config taken from the first editor seen since the last
     * reset().
     */
    public boolean isInputAllowed(EditorInfo editor) {
        return getKeyboardConfig().isSameInputType(editor);
    }

    /**
     * Each label becomes a word with the highest score and the hardcoded dictionary kind. A null
     * array gives an empty list.
     */
    private static SuggestedWords buildSuggestionDictionary(String[] suggestions) {
        ArrayList<SuggestedWord> dict = CollectionUtils.newArrayList();
        if (suggestions != null) {
            for (String suggestionValue : suggestions) {
                dict.add(new SuggestedWord(KeySpecParser.getLabel(suggestionValue), "", Integer.MAX_VALUE, 5, Dictionary.DICTIONARY_HARDCODED, -1, -1));
            }
        }
        return new SuggestedWords(dict, false, false, true, false, false);
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Sets context and prefs, which every instance getter needs, and chooses "System" as the emoji
     * default for lite builds and "Default" for others. It also sets up fonts and seeds the
     * keyboard height once.
     */
    @Override
    public void init() {
        context = AppHelper.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLiteVersion = AppConfig2.isLiteVersion;
        if (isLiteVersion) {
            defaultStyle = "System";
        } else {
            defaultStyle = "Default";
        }
        initFonts(context);
        ensureKeyboardHeight(context);
    }

    /**
     * Fills the caches ahead of use. It must follow init(), since getEmojiStyle depends on
     * defaultStyle and every call uses context. It also pads the recent-emoji list via
     * initEmojiKeys.
     */
    @Override
    public void reload() {
        getMessage();
        shouldShowEmojiStyleTip();
        getEmojiStyle();
        isKeyboardLandSeparate();
        initEmojiKeys(context);
        getSuggestedDictionary();
        getSentenceSeparator();
        isAutoCap();
        hasSpaces();
        getDoubleSpacePeriodTimeout();
        isVibrateOn();
        isSoundOn();
    }
}
