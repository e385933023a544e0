/*
 * Stores the applied theme in prefs, with one key group per kind: the inner theme name, the
 * installed-theme package with its suffix and id, the custom theme key, and the font pack id. Each
 * save method writes its group from a theme, and each clear method removes the same group. Each
 * loadSaved method reads its group back and rebuilds the theme through ThemeManager, returning
 * null when the value is empty or no longer resolves. loadFallbackTheme resolves the keep-layout
 * name through the same path as the saved inner theme. Only the installed-theme loader clears its
 * own prefs when the lookup fails.
 */
package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.keyboardtheme.inner.InnerThemes;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.util.PrefUtils;

import java.util.List;

/**
 * Remembers which theme is applied, one pref per kind, so the next start finds it again.
 */
public class ThemeUtils {

    private static final String PREF_INNER_THEME = "pref_inner_theme_name";
    private static final String PREF_APK_THEME_PACKAGE = "pref_apktheme_package_name";
    private static final String PREF_APK_THEME_SUFFIX = "pref_apktheme_suffix";
    private static final String PREF_APK_THEME_ID = "pref_apktheme_id";
    private static final String PREF_CUSTOM_THEME = "pref_custom_theme_key";
    private static final String PREF_FONT_THEME = "pref_font_theme_id";

    /**
     * This is a plain prefix test with no dot after it, so "com.ikeyboard.theme.blue" and
     * "com.ikeyboard.themeblue" both pass. Null or empty names fail.
     */
    private static final String THEME_PACKAGE_PREFIX = "com.ikeyboard.theme";

    public static boolean isThemePackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.startsWith(THEME_PACKAGE_PREFIX);
    }

    public static void saveInnerTheme(KeyboardTheme theme) {
        // The saved value is getName(), which the base class takes from getKey(). loadInnerTheme
        // maps it back through InnerThemes.getStyleResByName.
        PrefUtils.putString(AppHelper.getContext(), PREF_INNER_THEME, theme.getName());
    }

    /**
     * All three keys are written together, and clearInstalledTheme removes all three. An empty
     * suffix makes the loader pick the package's default theme.
     */
    public static void saveInstalledTheme(InstalledTheme theme, String suffix) {
        Context context = AppHelper.getContext();
        PrefUtils.putString(context, PREF_APK_THEME_PACKAGE, theme.getPackageName());
        PrefUtils.putString(context, PREF_APK_THEME_SUFFIX, suffix);
        PrefUtils.putString(context, PREF_APK_THEME_ID, theme.getThemeId());
    }

    public static void saveCustomTheme(CustomKeyboardTheme theme) {
        PrefUtils.putString(AppHelper.getContext(), PREF_CUSTOM_THEME, theme.getName());
    }

    public static void saveFontTheme(FontTheme theme) {
        // The pack is saved by fontId, which is also its key and package name.
        PrefUtils.putString(AppHelper.getContext(), PREF_FONT_THEME, theme.getFontId());
    }

    public static void clearInnerTheme() {
        PrefUtils.remove(AppHelper.getContext(), PREF_INNER_THEME);
    }

    public static void clearInstalledTheme() {
        Context context = AppHelper.getContext();
        PrefUtils.remove(context, PREF_APK_THEME_PACKAGE);
        PrefUtils.remove(context, PREF_APK_THEME_SUFFIX);
        PrefUtils.remove(context, PREF_APK_THEME_ID);
    }

    public static void clearCustomTheme() {
        PrefUtils.remove(AppHelper.getContext(), PREF_CUSTOM_THEME);
    }

    public static void clearFontTheme() {
        PrefUtils.remove(AppHelper.getContext(), PREF_FONT_THEME);
    }

    /**
     * Returns null when nothing is saved or the name is no longer an inner theme.
     */
    public static KeyboardTheme loadSavedInnerTheme(Context context) {
        // A null default means a missing pref gives a null name, which loadInnerTheme turns into
        // null.
        String name = PrefUtils.getString(context, PREF_INNER_THEME, null);
        return loadInnerTheme(name);
    }

    public static KeyboardTheme loadSavedCustomTheme(Context context) {
        String key = PrefUtils.getString(context, PREF_CUSTOM_THEME, null);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // A linear scan by name over ThemeManager's custom list; the first match wins.
        for (CustomKeyboardTheme theme : ThemeManager.getInstance().getCustomThemes()) {
            if (TextUtils.equals(key, theme.getName())) {
                return theme;
            }
        }
        return null;
    }

    /**
     * At startup the pack is not listed yet, so it is read from disk; null when it is gone.
     */
    public static KeyboardTheme loadSavedFontTheme(Context context) {
        String fontId = PrefUtils.getString(context, PREF_FONT_THEME, null);
        if (TextUtils.isEmpty(fontId)) {
            return null;
        }
        FontTheme theme = ThemeManager.getInstance().findFontTheme(fontId);
        // When the lookup misses, the id is passed as both the display name and the id of the
        // rebuilt theme.
        return theme != null ? theme : ThemeManager.getInstance().addFontTheme(fontId, fontId);
    }

    /**
     * Builds the saved theme again from its package. Returns null when the package is gone.
     */
    public static KeyboardTheme loadSavedInstalledTheme(Context context) {
        String packageName = PrefUtils.getString(context, PREF_APK_THEME_PACKAGE, null);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // If the suffix was never saved, this defaults to "", which leads to the default-theme
        // branch below.
        String suffix = PrefUtils.getString(context, PREF_APK_THEME_SUFFIX, "");
        try {
            // createPackageContext throws NameNotFoundException when the package is no longer
            // installed.
            Context themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (TextUtils.isEmpty(suffix)) {
                return ThemeManager.getInstance().getDefaultInstalledTheme(themeContext);
            }
            // The saved id may be null if the save never happened.
            return ThemeManager.getInstance().addInstalledTheme(themeContext, suffix,
                    PrefUtils.getString(context, PREF_APK_THEME_ID, null));
        } catch (PackageManager.NameNotFoundException e) {
            // Removes all three installed-theme prefs, so later starts take the empty-package
            // early return instead of looking up a missing package again.
            clearInstalledTheme();
            return null;
        }
    }

    /**
     * The layout the user chose to keep, when nothing else is saved.
     */
    public static KeyboardTheme loadFallbackTheme() {
        return loadInnerTheme(KeyboardPrefs.getKeepLayoutName());
    }

    public static boolean isCustomThemeInUse(List<CustomKeyboardTheme> themes) {
        KeyboardTheme current = ThemeManager.getInstance().getCurrentTheme();
        // The match uses List.contains, which relies on the theme's equals. With no current theme
        // the result is false.
        return current != null && themes.contains(current);
    }

    public static boolean isFontThemeInUse(List<FontTheme> themes) {
        KeyboardTheme current = ThemeManager.getInstance().getCurrentTheme();
        return current != null && themes.contains(current);
    }

    private static KeyboardTheme loadInnerTheme(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // An IllegalArgumentException thrown by this lookup is caught below and turned into
            // null, so an unknown name gives null.
            return ThemeManager.getInstance().getThemeById(InnerThemes.getStyleResByName(name));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
