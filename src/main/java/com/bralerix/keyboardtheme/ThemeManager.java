/*
 * Keeps the keyboard's single current theme and the catalogues it is picked from: inner styles
 * cached by style resource id, themes built from a raw theme_config resource or added by package,
 * user custom themes and downloaded font themes. initialize must run first. It fills the
 * inner-style cache and restores the last saved theme, so the ThemeResources getters, which
 * forward to the current theme, have something to delegate to. setCurrentTheme is the runtime
 * switch: it persists the choice through ThemeUtils, clears the saved entries of the other kinds,
 * swaps sound and font state, and informs ThemeNotifier listeners and receivers. The add methods
 * share one rule: a new entry replaces an existing one with the same name (or font id) in place,
 * and otherwise is appended.
 */
package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.AudioHapticManager;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.inner.InnerThemes;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledThemeConfig;
import com.bralerix.manager.AccountManager2;
import com.bralerix.model.CustomTheme2;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.bralerix.sound.ThemeSoundEffect;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ThemeManager implements ThemeResources {

    /**
     * Names kept by loadBuiltInThemes when AppConfig2.SHOW_ALL_THEMES is false; isBuiltInTheme
     * matches them exactly and case-sensitively.
     */
    private final static String[] BUILT_IN_THEME_NAMES = new String[]{
            "Default",
            "Galaxy",
            "TestPos",
            "Wind"
    };
    /**
     * Cache of inner themes keyed by style resource id, filled lazily by getThemeById, so each
     * style is created and loaded once.
     */
    private SparseArray<InnerKeyboardTheme> themesById = new SparseArray<>();
    /**
     * Separate cache used only by getSecondaryThemeById; its ids are never added to themeIds.
     */
    private SparseArray<InnerKeyboardTheme> secondaryThemesById = new SparseArray<>();
    /**
     * Ids in the order getThemeById first created them; getSecondaryThemes walks this list, so
     * that order is kept.
     */
    private ArrayList<Integer> themeIds = new ArrayList<>();
    /**
     * Package-private so PreviewRunnable can read it. It is null until initialize or
     * setCurrentTheme runs, and several getters below dereference it without a check.
     */
    KeyboardTheme currentTheme;
    private List<InstalledTheme> installedThemes = new ArrayList<>();
    private List<CustomKeyboardTheme> customThemes = new ArrayList<>();
    private final List<FontTheme> customFontThemes = new ArrayList<>();
    /**
     * Makes initialize run its work once. It is set only after the default theme has been applied.
     */
    private boolean themeLoaded;
    private ThemeNotifier notifier = new ThemeNotifier();
    /**
     * Cleared by PreviewRunnable when its switch preview either shows or is dropped.
     */
    boolean isSwitching;

    private ThemeManager() {
    }

    /**
     * Holder idiom: INSTANCE is created lazily on the first getInstance call, under the JVM's
     * class-initialisation lock, so it is created exactly once.
     */
    private static class SingletonHolder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loads the inner themes and applies the initial theme, only once.
     *
     * @param context context
     */
    public void initialize(Context context) {
        if (!themeLoaded) {
            loadBuiltInThemes();
            applyDefaultTheme(context);
            // Set only after both steps succeed, so an exception while loading leaves a later
            // initialize call free to try again.
            themeLoaded = true;
        }
    }

    /**
     * Startup form of the theme switch. It persists the theme by kind, then clears the saved
     * entries of every other kind so that only one is restored next time. Unlike setCurrentTheme,
     * it releases no previous theme, refreshes nothing and sends no notifications or broadcasts.
     */
    private void applyThemeInternal(KeyboardTheme theme) {
        switch (theme.getType()) {
            case 1:
                ThemeUtils.saveInnerTheme((InnerKeyboardTheme) theme);
                break;
            case 2:
                InstalledTheme apkTheme = (InstalledTheme) theme;
                ThemeUtils.saveInstalledTheme(apkTheme, apkTheme.getResourceSuffix());
                ((InstalledTheme) theme).applyThemeFont();
                break;
            case 3:
                ThemeUtils.saveCustomTheme((CustomKeyboardTheme) theme);
                break;
            case 5:
                FontTheme fontTheme = (FontTheme) theme;
                ThemeUtils.saveFontTheme(fontTheme);
                fontTheme.applyThemeFont();
                break;
            default:
                break;
        }

        // For example, applying a kind 3 theme (cast to CustomKeyboardTheme above) clears the
        // inner, installed and font entries and keeps its own.
        if (1 != theme.getType()) {
            ThemeUtils.clearInnerTheme();
        }
        if (2 != theme.getType()) {
            ThemeUtils.clearInstalledTheme();
        }
        if (5 != theme.getType()) {
            ThemeUtils.clearFontTheme();
        }
        if (3 != theme.getType()) {
            ThemeUtils.clearCustomTheme();
        }
        // Only kinds 5 and 2 call applyThemeFont above; every other kind resets the theme font
        // type to null so an earlier font does not linger.
        if (5 != theme.getType() && 2 != theme.getType()) {
            Theme.getInstance().setThemeFontType(null);
        }

        currentTheme = theme;
    }


    /**
     * Tries saved sources in a fixed priority: inner, then custom and font (each only if enabled
     * in AppConfig2), then installed, then ThemeUtils' fallback; the first non-null wins. If all
     * are null, the Wind style from getDefaultTheme is used, and getThemeById always returns a
     * theme, so currentTheme is set after initialize.
     */
    private void applyDefaultTheme(Context context) {
        KeyboardTheme defaultTheme = null;
        KeyboardTheme packageNameTheme = ThemeUtils.loadSavedInnerTheme(context);
        if (AppConfig2.CUSTOM_THEME_ENABLED && packageNameTheme == null) {
            packageNameTheme = ThemeUtils.loadSavedCustomTheme(context);
        }
        if (AppConfig2.FONT_THEME_ENABLED && packageNameTheme == null) {
            packageNameTheme = ThemeUtils.loadSavedFontTheme(context);
        }
        if (packageNameTheme == null) {
            packageNameTheme = ThemeUtils.loadSavedInstalledTheme(context);
        }
        if (packageNameTheme == null) {
            packageNameTheme = ThemeUtils.loadFallbackTheme();
        }
        defaultTheme = packageNameTheme;

        if (defaultTheme == null) {
            defaultTheme = getDefaultTheme();
        }
        applyThemeInternal(defaultTheme);
    }

    /**
     * Linear exact-match scan over the four built-in names. A null argument returns false, because
     * equals is called on the array entry.
     */
    public static boolean isBuiltInTheme(String themeName) {
        boolean isBuiltIn = false;
        for (String name : BUILT_IN_THEME_NAMES) {
            if (name.equals(themeName)) {
                isBuiltIn = true;
                break;
            }
        }
        return isBuiltIn;
    }

    /**
     * Same scan against the full InnerThemes.themeNames list, so a name can be supported without
     * being built-in.
     */
    private static boolean isSupportedTheme(String themeName) {
        boolean isSupported = false;
        for (String name : InnerThemes.themeNames) {
            if (name.equals(themeName)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * Preloads inner themes by calling getThemeById for its caching side effect. When
     * SHOW_ALL_THEMES is false, only names also found in BUILT_IN_THEME_NAMES are loaded, e.g.
     * Default, Galaxy, TestPos and Wind if InnerThemes lists them.
     */
    private void loadBuiltInThemes() {
        List<String> themes = new ArrayList<>();
        themes.addAll(Arrays.asList(InnerThemes.themeNames));
        for (String themeName : themes) {
            if (!AppConfig2.SHOW_ALL_THEMES && !isBuiltInTheme(themeName)) {
                continue;
            }
            getThemeById(InnerThemes.getStyleResByName(themeName));
        }

        // A layout name kept in KeyboardPrefs is preloaded even if it is not built-in, provided
        // InnerThemes knows it. This gives a saved non-built-in choice a cached entry.
        String keepLayoutName = KeyboardPrefs.getKeepLayoutName();
        if (!TextUtils.isEmpty(keepLayoutName) && isSupportedTheme(keepLayoutName)) {
            getThemeById(InnerThemes.getStyleResByName(keepLayoutName));
        }
    }

    /**
     * All three fields must be set before run, which dereferences each of them.
     */
    static class PreviewRunnable implements Runnable {
        ViewGroup container;
        ImageView imageView;
        ThemeManager manager;

        @Override
        public void run() {
            // If the current theme has a switch effect and shows it on imageView, all other
            // children except the keyboard container are hidden, along with the keyboard view, and
            // sEnabled is set. Otherwise the preview image is removed from the container.
            if (null != manager.currentTheme && manager.currentTheme.hasSwitchEffect()
                    && manager.currentTheme.showSwitchEffect(imageView)) {
                KeyboardPrefs.sEnabled = true;
                RelativeLayout keyboardContainer = KeyboardHelper.getKeyboardContainer();
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child != imageView && child != keyboardContainer) {
                        container.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
                View keyboardView = KeyboardHelper.getKeyboardView();
                if (keyboardView != null) {
                    keyboardView.setVisibility(View.INVISIBLE);
                }
            } else {
                container.removeView(imageView);
            }
            // Reached on both paths, so a switch is not left marked in progress once run ends.
            manager.isSwitching = false;
        }
    }

    /**
     * Re-sends the current-theme refresh with a null listener, the same call setCurrentTheme makes
     * after a switch.
     */
    public void finishNotifying() {
        if (notifier != null) {
            notifier.refreshCurrentTheme(null);
        }
    }

    /**
     * Parses the app's own raw/theme_config with LoganSquare into InstalledThemeConfig entries. It
     * returns the themes in config order, paired with the last entry marked primary (null if
     * none). It returns null when the list is empty or reading fails. Without the resource, it
     * returns one default installed theme as both the list and the default. Every built theme is
     * also merged into installedThemes by name.
     */
    public Pair<List<InstalledTheme>, InstalledTheme> loadInstalledThemes(Context context) {
        // getIdentifier returns 0 when no such resource exists, and that selects the fallback
        // branch.
        final int id = context.getResources().getIdentifier(
                context.getPackageName() + ":raw/theme_config", null, null);
        Pair<List<InstalledTheme>, InstalledTheme> result = null;
        InstalledTheme defaultTheme = null;
        List<InstalledTheme> themes = new ArrayList<>();
        if (id > 0) {
            InputStream is = null;
            try {
                is = context.getResources().openRawResource(id);
                List<InstalledThemeConfig> themeConfigs = LoganSquare.parseList(is, InstalledThemeConfig.class);
                if (themeConfigs == null || themeConfigs.size() == 0) {
                    // Returns null here; the finally block still closes the stream.
                    return result;
                }

                for (InstalledThemeConfig config : themeConfigs) {
                    InstalledTheme theme = new InstalledTheme(context, config.resourceSuffix, config.name);
                    theme.load();
                    // Replace-or-append by name: a theme whose name already exists overwrites it
                    // at the same index, keeping list order; otherwise it is appended.
                    boolean needTheme = false;
                    for (int i = 0; i < installedThemes.size(); i++) {
                        if (TextUtils.equals(installedThemes.get(i).getName(), theme.getName())) {
                            installedThemes.set(i, theme);
                            needTheme = true;
                            break;
                        }
                    }

                    if (!needTheme) {
                        installedThemes.add(theme);
                    }
                    // If several configs are marked primary, the last one wins.
                    if (config.primary) {
                        defaultTheme = theme;
                    }
                    themes.add(theme);
                }
                result = new Pair<>(themes, defaultTheme);
            } catch (IOException e) {
                LogUtils.logError("ThemeManager", e, false);
            } finally {
                FileUtils2.closeQuietly(is);
            }
        } else {
            InstalledTheme theme = getDefaultInstalledTheme(context);
            themes.add(theme);
            result = new Pair<>(themes, theme);
        }
        return result;
    }

    /**
     * Wraps and loads the CustomTheme2, then replaces any custom theme with the same name or
     * appends it. The loaded wrapper is returned either way.
     */
    public CustomKeyboardTheme addCustomTheme(CustomTheme2 theme) {
        CustomKeyboardTheme customTheme = new CustomKeyboardTheme(theme);
        customTheme.load();
        boolean needTheme = false;
        for (int i = 0; i < customThemes.size(); i++) {
            if (TextUtils.equals(customThemes.get(i).getName(), customTheme.getName())) {
                customThemes.set(i, customTheme);
                needTheme = true;
                break;
            }
        }

        if (!needTheme) {
            customThemes.add(customTheme);
        }
        return customTheme;
    }

    /**
     * Returns null and changes nothing when prepare fails for the app context. Matching here is by
     * font id, not name, so adding the same id twice replaces the earlier entry.
     */
    public FontTheme addFontTheme(String fontName, String fontId) {
        FontTheme fontTheme = new FontTheme(fontName, fontId);
        if (fontTheme.prepare(AppHelper.getContext())) {
            boolean needTheme = false;
            for (int i = 0; i < customFontThemes.size(); i++) {
                if (TextUtils.equals(customFontThemes.get(i).getFontId(), fontId)) {
                    customFontThemes.set(i, fontTheme);
                    needTheme = true;
                    break;
                }
            }
            if (!needTheme) {
                customFontThemes.add(fontTheme);
            }
            return fontTheme;
        }
        return null;
    }

    /**
     * Same replace-or-append by name as the config path, here for one theme given by package name.
     */
    public InstalledTheme addInstalledTheme(Context context, String packageName, String name) {
        InstalledTheme theme = new InstalledTheme(context, packageName, name);
        theme.load();
        boolean needTheme = false;
        for (int i = 0; i < installedThemes.size(); i++) {
            if (TextUtils.equals(installedThemes.get(i).getName(), theme.getName())) {
                installedThemes.set(i, theme);
                needTheme = true;
                break;
            }
        }

        if (!needTheme) {
            installedThemes.add(theme);
        }
        return theme;
    }

    /**
     * Unlinks the theme before ThemeUtils checks whether any custom theme is in use, then deletes
     * the theme's data. If the theme was current, the default theme is applied. A current theme
     * must exist, because currentTheme is dereferenced.
     */
    public void removeCustomTheme(CustomKeyboardTheme theme) {
        customThemes.remove(theme);
        boolean isCustomInUse = isCustomThemeInUse();
        theme.delete();
        if (!isCustomInUse) {
            notifier.refreshCustomThemes(null);
        }
        if (currentTheme.equals(theme)) {
            resetToDefaultTheme();
        }
    }

    /**
     * A null theme is ignored. Otherwise, the previous theme is released, and the new one is
     * refreshed and persisted by kind. Saved entries of other kinds are cleared, sound and font
     * state are swapped, and listeners are notified. With isUpdate false, a refresh broadcast also
     * goes out.
     */
    public void setCurrentTheme(KeyboardTheme theme, boolean isUpdate) {
        if (theme != null) {
            if (currentTheme != null) {
                currentTheme.release();
            }
            switch (theme.getType()) {
                // Kind 1 refreshes itself; the other kinds refresh their inner theme before being
                // saved.
                case 1:
                    ((InnerKeyboardTheme) theme).refresh();
                    ThemeUtils.saveInnerTheme((InnerKeyboardTheme) theme);
                    break;
                case 2:
                    theme.getInnerTheme().refresh();
                    InstalledTheme apkTheme = (InstalledTheme) theme;
                    ThemeUtils.saveInstalledTheme(apkTheme, apkTheme.getResourceSuffix());
                    ((InstalledTheme) theme).applyThemeFont();
                    break;
                case 3:
                    theme.getInnerTheme().refresh();
                    ThemeUtils.saveCustomTheme((CustomKeyboardTheme) theme);
                    break;
                case 5:
                    theme.getInnerTheme().refresh();
                    ThemeUtils.saveFontTheme((FontTheme) theme);
                    ((FontTheme) theme).applyThemeFont();
                    break;
                default:
                    break;
            }

            // Same clearing as applyThemeInternal, so only the new kind stays saved.
            if (1 != theme.getType()) {
                ThemeUtils.clearInnerTheme();
            }
            if (2 != theme.getType()) {
                ThemeUtils.clearInstalledTheme();
            }
            if (3 != theme.getType()) {
                ThemeUtils.clearCustomTheme();
            }
            if (5 != theme.getType()) {
                ThemeUtils.clearFontTheme();
            }
            if (5 != theme.getType() && 2 != theme.getType()) {
                Theme.getInstance().setThemeFontType(null);
            }

            ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).setStarted(true);

            // The old theme's sound is released here, before the reference to it is overwritten.
            if (currentTheme != null && currentTheme.hasSound()) {
                currentTheme.releaseSound();
            }
            currentTheme = theme;

            // A theme with sound sets the key sound name to Theme.Sound. Only if sound is enabled
            // in the default preferences does it also install a ThemeSoundEffect player for it.
            if (currentTheme.hasSound()) {
                Context context = AppHelper.getContext();
                KeyboardPrefs.setKeySoundName(context, "Theme.Sound");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (KeyboardPrefs.isSoundEnabledPref(prefs, context.getResources())) {
                    AudioHapticManager.getInstance().setSoundPlayer(new ThemeSoundEffect("Theme.Sound"));
                }
            }


            // When a theme font type is active, any saved cool font style is cleared by writing an
            // empty style, so the cool font does not stay set alongside the theme font.
            if (Font.isSupport() && Font.getInstance().getThemeFontType(AppHelper.getContext())!=null){
                if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                    CoolFont.getInstance().writeCoolFontStyle(AppHelper.getContext(), "");
                }
            }

            // Listeners are told after currentTheme is replaced, so they read the new theme.
            notifier.refreshCurrentTheme(null);

            // With isUpdate true, the action_refresh_keyboard broadcast is skipped;
            // resetToDefaultTheme always passes false.
            if (!isUpdate) {
                broadcastRefresh();
            }

            // The applied-theme intent carries the theme name and is dispatched through
            // AccountManager2 only when SHOW_ALL_THEMES is off.
            Intent intent = new Intent();
            intent.setAction("com.kikatech.keyboard.action.THEME_APPLIED");
            intent.putExtra("name", currentTheme.getName());
            if (!AppConfig2.SHOW_ALL_THEMES) {
                AccountManager2.getInstance().dispatchIntent(AppHelper.getContext(), intent);
            }
        }
    }

    /**
     * Mirrors removeCustomTheme for font themes. It unlinks, checks use, deletes data, notifies
     * font listeners when none is in use, and falls back to the default theme if this one was
     * current.
     */
    public void removeFontTheme(FontTheme theme) {
        customFontThemes.remove(theme);
        boolean isCustomInUse = isFontThemeInUse();
        theme.delete();
        if (!isCustomInUse) {
            notifier.refreshFontThemes(null);
        }
        if (currentTheme.equals(theme)) {
            resetToDefaultTheme();
        }
    }

    public void addListener(ThemeNotifier.ThemeChangeListener listener) {
        notifier.addThemeChangeListener(listener);
    }

    public void addListener(ThemeNotifier.FontListener listener) {
        notifier.addFontListener(listener);
    }

    /**
     * Replaces the contents with themes sorted by InstalledTheme's natural order. If the current
     * installed theme is no longer listed and its package is not installed, the default theme is
     * applied. When the key sound was Theme.Sound, KeyboardPrefs then refreshes the sound state.
     */
    public void setInstalledThemes(List<InstalledTheme> themes) {
        installedThemes.clear();
        installedThemes.addAll(themes);
        Collections.sort(installedThemes);

        if (currentTheme != null
                && 2 == currentTheme.getType()
                && !installedThemes.contains(currentTheme)) {
            String themeName = ((InstalledTheme) currentTheme).getPackageName();
            if (!PackageUtils.isAppInstalled(AppHelper.getContext(), themeName)) {
                resetToDefaultTheme();
                String keysound = KeyboardPrefs.getKeySoundName(AppHelper.getContext(), "Default");
                if ("Theme.Sound".equals(keysound)) {
                    KeyboardPrefs.refreshSoundState(AppHelper.getContext());
                }
            }
        }
    }

    /**
     * Replaces the contents rather than the list object, so references returned earlier by
     * getCustomThemes stay current.
     */
    public void setCustomThemes(List<CustomKeyboardTheme> themes) {
        customThemes.clear();
        customThemes.addAll(themes);
    }

    public void removeListener(ThemeNotifier.ThemeChangeListener listener) {
        notifier.removeThemeChangeListener(listener);
    }

    public void removeDataListener(ThemeNotifier.FontListener listener) {
        notifier.removeFontListener(listener);
    }

    /**
     * Pushes the font theme list to the given listener, only when font themes are enabled.
     */
    public void notifyFontListener(ThemeNotifier.FontListener listener) {
        if (AppConfig2.FONT_THEME_ENABLED) {
            notifier.refreshFontThemes(listener);
        }
    }

    /**
     * A full switch to the Wind inner style, with isUpdate false, so the refresh broadcast is
     * sent.
     */
    public void resetToDefaultTheme() {
        setCurrentTheme(getDefaultTheme(), false);
    }

    /**
     * Every ThemeResources method forwards to the current theme and requires one to be set.
     */
    @Override
    public int getColor(String name, int defaultColor) {
        return getCurrentTheme().getColor(name, defaultColor);
    }

    @Override
    public int getAttribute(String name) {
        return getCurrentTheme().getAttribute(name);
    }

    @Override
    public int getAttributeOr(String name, int defaultValue) {
        return getCurrentTheme().getAttributeOr(name, defaultValue);
    }

    @Override
    public Uri getUri(String name) {
        return getCurrentTheme().getUri(name);
    }

    @Override
    public Drawable getDrawable(int drawableAttrId) {
        return getCurrentTheme().getKeyDrawable(drawableAttrId);
    }

    /**
     * A StateListDrawable is copied through its ConstantState, so each caller gets its own
     * instance with its own current state. Other drawables, including null, are returned
     * unchanged.
     */
    @Override
    public Drawable getDrawable2(String name) {
        Drawable drawable = getCurrentTheme().getDrawable(name);
        if (drawable instanceof StateListDrawable) {
            drawable = drawable.getConstantState().newDrawable();
        }
        return drawable;
    }

    @Override
    public ColorStateList getColorStateList(String name) {
        return getCurrentTheme().getColorStateList(name);
    }

    /**
     * The Wind style, loaded and cached on first use through getThemeById.
     */
    public InnerKeyboardTheme getDefaultTheme() {
        return getThemeById(R.style.KeyboardTheme_WIND);
    }

    /**
     * A missing id is created, loaded, cached and appended to themeIds. Later calls return the
     * same instance without loading again.
     */
    public InnerKeyboardTheme getThemeById(int id) {
        InnerKeyboardTheme theme = themesById.get(id);
        if (theme == null) {
            theme = new InnerKeyboardTheme(id);
            theme.load();
            themesById.put(id, theme);
            themeIds.add(id);
        }
        return theme;
    }

    /**
     * Same lazy loading, but in its own cache and without touching themeIds, so these themes do
     * not appear in getSecondaryThemes.
     */
    public InnerKeyboardTheme getSecondaryThemeById(int id) {
        InnerKeyboardTheme theme = secondaryThemesById.get(id);
        if (theme == null) {
            theme = new InnerKeyboardTheme(id);
            theme.load();
            secondaryThemesById.put(id, theme);
        }
        return theme;
    }

    /**
     * Builds the app's own installed theme from the context alone and merges it into
     * installedThemes by name, like addInstalledTheme.
     */
    public InstalledTheme getDefaultInstalledTheme(Context context) {
        InstalledTheme theme = new InstalledTheme(context);
        theme.load();
        boolean needTheme = false;
        for (int i = 0; i < installedThemes.size(); i++) {
            if (TextUtils.equals(installedThemes.get(i).getName(), theme.getName())) {
                installedThemes.set(i, theme);
                needTheme = true;
                break;
            }
        }

        if (!needTheme) {
            installedThemes.add(theme);
        }
        return theme;
    }


    public KeyboardTheme getCurrentTheme() {
        return currentTheme;
    }


    /**
     * Returns 0 when no theme is current; the getters below have no such guard.
     */
    public int getCurrentThemeId() {
        int id = 0;
        if (currentTheme != null) {
            id = currentTheme.getId();
        }
        return id;
    }

    public int getCurrentThemeType() {
        return currentTheme.getType();
    }

    public String getCurrentThemeName() {
        return currentTheme.getTitle();
    }

    /**
     * Kind 3 is the kind this class casts to CustomKeyboardTheme.
     */
    public boolean isCustomThemeSelected() {
        return currentTheme.getType() == 3;
    }


    /**
     * Returns a fresh list of the themes cached by getThemeById, in creation order.
     */
    public List<InnerKeyboardTheme> getSecondaryThemes() {
        List<InnerKeyboardTheme> themes = new ArrayList<>();
        for (int i = 0; i < themeIds.size(); i++) {
            themes.add(themesById.get(themeIds.get(i)));
        }
        return themes;
    }

    /**
     * This getter and the two below return the live lists, not copies, so callers' changes reach
     * the manager.
     */
    public List<InstalledTheme> getInstalledThemes() {
        return installedThemes;
    }

    public List<CustomKeyboardTheme> getCustomThemes() {
        return customThemes;
    }

    public List<FontTheme> getCustomFontThemes() {
        return customFontThemes;
    }

    public boolean isCustomThemeInUse() {
        return ThemeUtils.isCustomThemeInUse(customThemes);
    }

    public boolean isFontThemeInUse() {
        return ThemeUtils.isFontThemeInUse(customFontThemes);
    }

    public void onThemesChanged() {
        notifier.notifyThemesChanged();
    }

    /**
     * Calls refreshCustomThemes for the given listener; it does not register the listener with the
     * notifier.
     */
    public void addDataListener(ThemeNotifier.FontListener listener) {
        notifier.refreshCustomThemes(listener);
    }

    /**
     * Broadcasts only when custom themes are enabled in AppConfig2.
     */
    public void notifyCustomThemesChanged() {
        if (AppConfig2.CUSTOM_THEME_ENABLED) {
            notifier.notifyCustomThemesChanged();
        }
    }

    public void notifyFontChanged() {
        if (AppConfig2.FONT_THEME_ENABLED) {
            notifier.notifyFontThemesChanged();
        }
    }

    /**
     * An empty or null key returns false. A match needs the same font id and isAvailable, so an
     * unavailable font with that id is not counted.
     */
    public boolean hasFontTheme(String fontKey) {
        if (TextUtils.isEmpty(fontKey)) {
            return false;
        }
        for (FontTheme fontTheme : customFontThemes) {
            if (fontTheme != null && TextUtils.equals(fontKey, fontTheme.getFontId()) && fontTheme.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as hasFontTheme, returning the first match or null.
     */
    public FontTheme findFontTheme(String fontKey) {
        if (TextUtils.isEmpty(fontKey)) {
            return null;
        }
        for (FontTheme fontTheme : customFontThemes) {
            if (fontTheme != null && TextUtils.equals(fontKey, fontTheme.getFontId()) && fontTheme.isAvailable()) {
                return fontTheme;
            }
        }
        return null;
    }

    public boolean isNotifying() {
        return notifier.isNotifying();
    }

    /**
     * Sent within the process only, through LocalBroadcastManager.
     */
    public void broadcastRefresh() {
        Context context = AppHelper.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_refresh_keyboard"));
    }


    /**
     * Only a current kind 5 theme can match, and its name is compared with the key; for example, a
     * current font theme named x matches key x.
     */
    public boolean isCurrentFont(String fontKey) {
        if (currentTheme == null || TextUtils.isEmpty(fontKey) || currentTheme.getType() != 5) {
            return false;
        }
        return TextUtils.equals(fontKey, currentTheme.getName());
    }

    /**
     * Two themes count as the same when both kind and name match; identity and id are not
     * compared.
     */
    public boolean isCurrentTheme(KeyboardTheme theme) {
        if (currentTheme == null || theme == null || currentTheme.getType() != theme.getType()) {
            return false;
        }
        return TextUtils.equals(currentTheme.getName(), theme.getName());
    }

    /**
     * Replaces the contents rather than the list object, like setCustomThemes.
     */
    public void setCustomFontThemes(List<FontTheme> fontThemes) {
        customFontThemes.clear();
        customFontThemes.addAll(fontThemes);
    }

    /**
     * Reads the downloaded theme packs again, one per directory under the pack root, and tells
     * the font theme listeners.
     */
    public void reloadThemes() {
        // listFiles returns null when the path is missing or not a directory, which skips the
        // loop. Each directory name serves as both font name and id, so a reload replaces existing
        // entries by id instead of duplicating them. Directories whose prepare fails are left out.
        File[] packDirs = FontTheme.getPackDir(AppHelper.getContext(), "").listFiles();
        if (packDirs != null) {
            for (File packDir : packDirs) {
                if (packDir.isDirectory()) {
                    addFontTheme(packDir.getName(), packDir.getName());
                }
            }
        }
        // Listeners are told even when no directory was found.
        notifyFontChanged();
    }

    /**
     * Only refreshes the current theme's inner theme; nothing is released, saved or notified.
     */
    public void stopCurrentTheme() {
        if (currentTheme != null) {
            currentTheme.getInnerTheme().refresh();
        }
    }

}
