/*
 * Supplies keyboard colors, drawables, sounds, animations and layout settings for a theme whose
 * resources live in the package of the given context, each resource name ending in the suffix.
 * Attribute lookups go through ThemeAttributeMap: names it maps are read through ThemeResources,
 * names it does not map go to the inherited fallbackResources, and several lookups also fall back
 * there when the theme lacks a resource. Key sounds, press and click animations, popups and
 * per-key transforms are handed to a ThemeKeyStyleManager together with the resources and context.
 * Instances sort by the package's first install time, newest first.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.bralerix.util.BitmapUtils;
import com.qisiemoji.inputmethod.R;

import java.util.HashMap;
import java.util.Set;

/**
 * A {@link KeyboardTheme} that gets its attributes from an installed apk.
 */
public class InstalledTheme extends KeyboardTheme implements Comparable {

    /**
     * Appended to every resource name looked up through ThemeResources and to getKey; the
     * one-argument constructor passes an empty suffix.
     */
    private String suffix = null;
    private String themeId;
    /**
     * Caches key icons by key code, but only the tinted built-in icons and the search icon; theme
     * symbol icons come from the array that ThemeResources preloads, and fallback icons are
     * fetched again on each call.
     */
    private HashMap<Integer, Object> drawableCache;
    private ThemeKeyStyleManager keyStyleManager;
    private Context context;
    private ThemeResources resources;
    private String packageName;
    private long installTime;

    public InstalledTheme(Context context) {
        // Uses an empty suffix and no theme id, so getKey is just the package name.
        this(context, "", null);
    }

    public InstalledTheme(Context context, String suffix, String themeId) {
        super(context);
        this.suffix = suffix;
        this.themeId = themeId;
        this.context = context;
        // Must be set before queryInstallTime, which reads it; ThemeResources resolves against the
        // same package through context.getPackageName().
        this.packageName = context.getPackageName();
        this.installTime = queryInstallTime();
        // Building ThemeResources loads every symbol drawable and the toolbar ad settings right
        // away.
        this.resources = new ThemeResources(this.context, this.suffix);
        this.drawableCache = new HashMap<>();
        this.keyStyleManager = new ThemeKeyStyleManager(this.context);
    }

    /**
     * Reads the package's first install time through the inherited themeContext. A found package
     * yields at least 1000; a missing package is logged and yields 0, which compareInstallTime
     * then sorts last.
     */
    private long queryInstallTime() {
        long time = 0;
        try {
            PackageInfo info = themeContext.getPackageManager().getPackageInfo(packageName, 0);
            time = info.firstInstallTime;
            if (time < 1000L) {
                time = 1000L;
            }
            return time;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return time;
    }

    public long getInstallTime() {
        return installTime;
    }

    public ThemeResources getResources() {
        return resources;
    }

    public void applyThemeFont() {
        resources.applyFont();
    }

    public String getThemeId() {
        return themeId;
    }

    public String getResourceSuffix() {
        return suffix;
    }

    /**
     * The theme's startup animation, if keyboard.conf names one, plays on a theme switch.
     */
    @Override
    public boolean hasSwitchEffect() {
        return true;
    }

    @Override
    protected int getThemeKind() {
        return 2;
    }

    @Override
    public int playKeySound(Key key, SoundPool soundPool) {
        return this.keyStyleManager.loadKeySound(key, soundPool, this.resources, this.context);
    }

    // 降序排列
    public int compareInstallTime(InstalledTheme o) {
        if (this == o) return 0;
        // Newer installs sort first. Equal install times compare as 0.
        return Long.compare(o.getInstallTime(), getInstallTime());
    }

    @Override
    public int getColor(String name, int defaultValue) {
        // Unmapped names ignore defaultValue and take the fallback attribute; mapped names use
        // defaultValue only when the theme package lacks the color.
        if (!ThemeAttributeMap.containsKey(name)) {
            return fallbackResources.getAttribute(name);
        } else {
            defaultValue = resources.getColor(ThemeAttributeMap.getResourceName(name), defaultValue);
        }
        switch (name) {
            case "gestureTrailColor":
                defaultValue = fallbackResources.getAttribute(name);
                break;
            case "emojiBaseContainerColor":
                // Fall back to the default emoji tab label color when the theme has none
                ColorStateList emojiColorStateList = resources.getColorStateList(ThemeAttributeMap.getResourceName("emojiTabLabelColor"));
                if (emojiColorStateList == null) {
                    emojiColorStateList = fallbackResources.getColorStateList("emojiTabLabelColor");
                }
                // The theme's own emoji_text_color still wins. The tab label default color is used
                // only when that resource is missing, and the result replaces the value read
                // above.
                defaultValue = resources.getColor(ThemeAttributeMap.getResourceName(name),
                        emojiColorStateList.getDefaultColor());
                break;
            default:
                break;
        }
        return defaultValue;
    }

    @Override
    public long getPressDuration(Key key, View view) {
        return this.keyStyleManager.playPopupAnimation(key, view, this.resources, this.context);
    }

    @Override
    public long getPressDurationAt(Key key, View view, int x, int y, int width, int height) {
        return this.keyStyleManager.playClickAnimation(key, view, x, y, width, height, this.resources, this.context);
    }

    @Override
    public Drawable getKeyDrawable(int code) {
        // A cached entry skips all the lookups below, so a tinted icon keeps the color it was
        // built with.
        Drawable result = (Drawable) this.drawableCache.get(code);
        if (result == null) {
            int colorToTint;
            // Codes 15 and 16 always use the app's built-in joiner icons tinted with the
            // pressed-state key text color, ignoring any theme icon.
            if (15 == code || 16 == code) {
                int drawableToTint = R.drawable.ic_zwnj;
                if (code == 16) {
                    drawableToTint = R.drawable.ic_zwj;
                }
                ColorStateList keyTextColorStateList = getColorStateList("keyTextColor");
                if (keyTextColorStateList != null) {
                    colorToTint = keyTextColorStateList.getColorForState(Key.PRESSED_STATE, -1);
                } else {
                    colorToTint = -1;
                }
                Bitmap zwnjTinted = BitmapUtils.createTinted(this.themeContext.getResources(), drawableToTint, colorToTint);
                result = new BitmapDrawable(this.themeContext.getResources(), zwnjTinted);
                this.drawableCache.put(code, result);
            } else {
                // Indexes the symbol array in ThemeResources, whose order matches SYMBOL_NAMES, so
                // the code picks the name at that position.
                result = this.resources.getDrawableAt(code);
                // Code 6 takes sym_keyboard_search instead of the array entry. It is cached only
                // when the theme has it, so a missing icon is looked up again on later calls.
                if (code == 6) {
                    result = this.resources.getSearchDrawable();
                    if (result != null) {
                        this.drawableCache.put(code, result);
                    }
                } else if (result == null && (14 == code || 22 == code)) {
                    int drawId = 14 == code ? R.drawable.sym_keyboard_language_switch_gorgeous : R.drawable.ic_keyboard_mic;
                    ColorStateList keyTextColorStateList2 = getColorStateList("keyTextColor");
                    if (keyTextColorStateList2 != null) {
                        colorToTint = keyTextColorStateList2.getColorForState(Key.PRESSED_STATE, -1);
                    } else {
                        colorToTint = -1;
                    }
                    Bitmap drawable = BitmapUtils.createTinted(this.themeContext.getResources(), drawId, colorToTint);
                    result = new BitmapDrawable(this.themeContext.getResources(), drawable);
                    this.drawableCache.put(code, result);
                }
                if (result == null) {
                    // Not cached, so the fallback is asked again on every call.
                    result = fallbackResources.getKeyDrawable(code);
                }
            }
        }
        return result;
    }

    @Override
    public Drawable getKeyDrawableWithState(Key key, Drawable keyBackground) {
        return this.keyStyleManager.getKeyBackground(key, this.resources, keyBackground);
    }

    @Override
    public Drawable getDrawable(String name) {
        Drawable drawable;
        // Unmapped names never touch the theme package.
        if (!ThemeAttributeMap.containsKey(name)) {
            drawable = fallbackResources.getDrawable(name);
        } else {
            switch (name) {
                case "keyPreviewBG":
                    // Returns the per-state preview background that ThemeResources builds and
                    // caches; it is non-null while a context is set, though its states may hold
                    // null drawables.
                    drawable = resources.getFeedbackDrawable();
                    break;
                case "suggestionMenuHide":
                case "suggestionMenuButton":
                case "suggestionMenuTheme":
                    // These three return null when the theme lacks the drawable, with no fallback.
                    drawable = resources.getDrawable(ThemeAttributeMap.getResourceName(name));
                    break;
                // Every other mapped name falls back when the theme lacks the drawable.
                default:
                    drawable = resources.getDrawable(ThemeAttributeMap.getResourceName(name));
                    if (drawable == null) {
                        drawable = fallbackResources.getDrawable(name);
                    }
                    break;
            }
        }
        return drawable;
    }

    @Override
    public void setTimeout(long timeout) {
        this.keyStyleManager.hideClickDelayed(timeout);
    }

    @Override
    public void resetView(View view) {
        this.keyStyleManager.hideClickView(view);
    }

    @Override
    public void applyToView(Key key, View v, KeyboardTheme.ViewStyle style) {
        this.keyStyleManager.playKeyAnimation(key, v, style, this.resources, this.context);
    }

    @Override
    public boolean showSwitchEffect(ImageView iv) {
        return this.keyStyleManager.showStartupAnimation(iv, this.resources, this.context);
    }

    @Override
    public boolean isKeyVisible(Key key) {
        return this.keyStyleManager.shouldHideHint(key);
    }

    @Override
    public int getAttribute(String name) {
        // Reads the color with 0 as the default, so a mapped name the theme lacks yields 0, while
        // unmapped names come from the fallback.
        return getColor(name, 0);
    }

    @Override
    public int getAttributeOr(String name, int fallback) {
        int flags = 0;
        int color;
        if (!ThemeAttributeMap.containsKey(name)) {
            return fallbackResources.getAttributeOr(name, fallback);
        } else {
            switch (name) {
                case "emojiCategoryIconStyle":
                    color = resources.getColor(
                            ThemeAttributeMap.getResourceName(name), fallback);
                    // The theme color, or the fallback argument when the theme lacks it, is
                    // compared with four fixed values. Any other color sets flags to 1, and one of
                    // those four leaves 0.
                    if (color != 0xff000000 && color != 0x00000000 && color != 0x000ff000 && color != 0x00000ff0) {
                        flags = 1;
                    }
                    break;
                default:
                    // Every other mapped name is answered by the fallback, not the theme.
                    flags = fallbackResources.getAttributeOr(name, fallback);
                    break;
            }

        }
        return flags;
    }

    @Override
    public Drawable getKeyBackground(Key key) {
        return this.keyStyleManager.getKeyDrawable(key, this.resources);
    }

    @Override
    public void setDuration(long duration) {
        this.keyStyleManager.stopKeyAnimationDelayed(duration);
    }

    @Override
    public void clearView(View view) {
        this.keyStyleManager.hidePopupView(view);
    }

    @Override
    public ColorStateList getColorStateList(String name) {
        // Mapped names read only the theme package and may yield null, with no fallback; this is
        // why getKeyDrawable and getColor check for null.
        return !ThemeAttributeMap.containsKey(name) ?
                fallbackResources.getColorStateList(name) : resources.getColorStateList(ThemeAttributeMap.getResourceName(name));
    }

    @Override
    protected String getBasePath() {
        // Returns the theme's app_name string with the suffix appended to the name, or null when
        // it is absent.
        return this.resources.getString(this.context, "app_name");
    }

    @Override
    public void setDelay(long delay) {
        this.keyStyleManager.hidePopupDelayed(delay);
    }

    @Override
    public void releaseKey(Key key) {
        this.keyStyleManager.stopKeyAnimation(key);
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for other types. Example: installs at 5000 and 3000 give
        // Long.compare(3000, 5000) = -1, so the 5000 theme sorts first.
        return compareInstallTime((InstalledTheme) another);
    }

    @Override
    public float getOffsetX(Key key) {
        return this.keyStyleManager.getKeyTranslationX(key);
    }

    @Override
    public Uri getUri(String name) {
        Uri uri;
        if (!ThemeAttributeMap.containsKey(name)) {
            uri = fallbackResources.getUri(name);
        } else {
            switch (name) {
                case "keyboardBackgroundVideo":
                    // Only the background video has a theme value; it becomes an android.resource
                    // URI for the raw resource, or null when missing.
                    uri = resources.getRawUri(ThemeAttributeMap.getResourceName(name));
                    break;
                default:
                    uri = null;
            }
        }
        return uri;
    }

    @Override
    protected String getKey() {
        // Package plus suffix, so themes from one package with different suffixes get distinct
        // keys.
        return this.packageName + this.suffix;
    }

    @Override
    public float getOffsetY(Key key) {
        return this.keyStyleManager.getKeyTranslationY(key);
    }

    @Override
    protected int getKeyboardType() {
        // A flat layout flag of 1 gives type 2, and a missing or other value gives 1; the integer
        // resource is read again on every call.
        return this.resources.getFlatLayout() == 1 ? 2 : 1;
    }

    @Override
    public int getAlpha(Key key) {
        return this.keyStyleManager.getKeyAlpha(key);
    }

    @Override
    public float getScaleX(Key key) {
        return this.keyStyleManager.getKeyScaleX(key);
    }

    @Override
    public float getScaleY(Key key) {
        return this.keyStyleManager.getKeyScaleY(key);
    }

    @Override
    public float getRotation(Key key) {
        return this.keyStyleManager.getKeyRotation(key);
    }

    @Override
    public float getPivotX(Key key) {
        return this.keyStyleManager.getKeyPivotX(key);
    }

    @Override
    protected Drawable getPreviewDrawable() {
        Drawable drawable = null;
        try {
            // A missing keyboard_preview gives id 0, getDrawable then throws, and the catch
            // returns null.
            int drawableId = resources.getDrawableId(context, "keyboard_preview");
            drawable = context.getResources().getDrawable(drawableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    @Override
    public float getPivotY(Key key) {
        return this.keyStyleManager.getKeyPivotY(key);
    }

    @Override
    public InnerKeyboardTheme getInnerTheme() {
        // Every installed theme shares the secondary theme registered under the
        // KeyboardTheme_GORGEOUS style.
        return ThemeManager.getInstance().getSecondaryThemeById(R.style.KeyboardTheme_GORGEOUS);
    }

    @Override
    public void clearCache() {
        // Clears only the fallback's cache; drawableCache here keeps its entries.
        this.fallbackResources.clearCache();
    }

    @Override
    public boolean isCustomFont() {
        return false;
    }

    @Override
    public void releaseSound() {
        this.keyStyleManager.clearSoundCache();
    }

    @Override
    public boolean hasSound() {
        return this.keyStyleManager.hasSoundEffects();
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean isAnimatedBackground() {
        return false;
    }

    @Override
    public boolean hasPreviewDelay() {
        return false;
    }

    @Override
    public Set<Key> getExtraKeys() {
        return this.keyStyleManager.getAnimatingKeys();
    }

    @Override
    public long getShowTime() {
        return this.keyStyleManager.getAnimationTimeout();
    }

    @Override
    public long getHideTime() {
        return this.keyStyleManager.getPopupAnimationTimeout();
    }

    @Override
    public long getFadeTime() {
        return this.keyStyleManager.getClickAnimationTimeout();
    }

    public String getPackageName() {
        return this.packageName;
    }
}
