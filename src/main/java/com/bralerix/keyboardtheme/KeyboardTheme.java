package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.bralerix.model.CustomTheme2;

import java.util.Set;

/**
 * Base of every keyboard theme. Type codes: 1 inner, 2 installed, 3 custom, 5 font. A theme reads
 * what it lacks from fallbackResources, its inner theme, which load() sets.
 */
public abstract class KeyboardTheme {

    // Keyboard element ids, as Key.getElementId() reports them.
    private static final int ELEMENT_SYMBOLS = 5;
    private static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    private static final int ELEMENT_PHONE = 7;
    private static final int ELEMENT_PHONE_SYMBOLS = 8;
    private static final int ELEMENT_NUMBER = 9;
    private static final int ELEMENT_EMOJI = 10;

    /**
     * Receives the frames of a key animation that a theme plays on a view.
     */
    public interface ViewStyle {
        void onKeyAnimationUpdate(Key key);

        void onKeyAnimationEnd(Key key);
    }

    protected Context baseContext;
    protected Context themeContext;
    protected ArrayMap<String, Object> attrValues = new ArrayMap<>();
    protected SparseArray<Drawable> iconDrawableCache = new SparseArray<>();
    protected int styleType;
    protected KeyboardTheme fallbackResources;

    public KeyboardTheme(int styleRes) {
        baseContext = AppHelper.getContext();
        themeContext = baseContext;
    }

    public KeyboardTheme(CustomTheme2 theme) {
        baseContext = AppHelper.getContext();
        themeContext = baseContext;
    }

    /**
     * context is the theme's own context: the theme package's for an installed theme.
     */
    public KeyboardTheme(Context context) {
        baseContext = AppHelper.getContext();
        themeContext = context;
    }

    public static boolean isSymbolKeyboard(int elementId) {
        return elementId == ELEMENT_SYMBOLS || elementId == ELEMENT_SYMBOLS_SHIFTED;
    }

    public static boolean isNumberKeyboard(int elementId) {
        return elementId == ELEMENT_PHONE || elementId == ELEMENT_PHONE_SYMBOLS
                || elementId == ELEMENT_NUMBER;
    }

    /**
     * Emoji palettes get no key styles.
     */
    public static boolean isSkippedKeyboard(int elementId) {
        return elementId >= ELEMENT_EMOJI;
    }

    /**
     * Negative codes are the function keys (shift -1, delete -5, enter -12, ...); space and the
     * new line are function keys too.
     */
    public static boolean isFunctionalCode(int code) {
        return code < 0 || code == ' ' || code == '\n';
    }

    /**
     * A key with no code of its own (0) takes the default style and no label drawable.
     */
    public static boolean isDefaultStyleCode(int code) {
        return code == 0;
    }

    // What every theme answers.

    public abstract int getColor(String name, int defValue);

    public abstract Uri getUri(String name);

    public abstract Drawable getDrawable(String name);

    public abstract ColorStateList getColorStateList(String name);

    /**
     * code is a key icon code (a pair position in AttrValueLoader).
     */
    public abstract Drawable getKeyDrawable(int code);

    public abstract InnerKeyboardTheme getInnerTheme();

    public abstract void clearCache();

    protected abstract Drawable getPreviewDrawable();

    /**
     * 2 for flat themes, 1 otherwise.
     */
    protected abstract int getKeyboardType();

    /**
     * The display name.
     */
    protected abstract String getBasePath();

    /**
     * The type code, see getType().
     */
    protected abstract int getThemeKind();

    /**
     * The key that tells themes of one kind apart.
     */
    protected abstract String getKey();

    public int getColor(String name) {
        return getColor(name, 0);
    }

    public int getInt(String name, int defValue) {
        return fallbackResources != null ? fallbackResources.getInt(name, defValue) : defValue;
    }

    public int getAttribute(String name) {
        return getColor(name, 0);
    }

    public int getAttributeOr(String name, int defValue) {
        return getInt(name, defValue);
    }

    public int getType() {
        return getThemeKind();
    }

    public String getName() {
        return getKey();
    }

    public String getTitle() {
        return getBasePath();
    }

    public int getId() {
        String key = getKey();
        return key != null ? key.hashCode() : 0;
    }

    public Drawable getPreview() {
        return getPreviewDrawable();
    }

    /**
     * The icon of the package the theme comes from; null for the app's own themes.
     */
    public Drawable getIconDrawable() {
        if (themeContext == null || themeContext.getPackageName().equals(baseContext.getPackageName())) {
            return null;
        }
        return themeContext.getApplicationInfo().loadIcon(themeContext.getPackageManager());
    }

    /**
     * Reads the inner theme's attributes, which answer for everything this theme lacks.
     */
    public void load() {
        InnerKeyboardTheme innerTheme = getInnerTheme();
        if (innerTheme != null) {
            innerTheme.loadAttributes();
        }
        fallbackResources = innerTheme;
        styleType = getKeyboardType();
    }

    /**
     * Drops the cached values and reads them again.
     */
    public void refresh() {
        clearCache();
        iconDrawableCache.clear();
        load();
    }

    /**
     * Called when another theme takes this one's place.
     */
    public void release() {
        iconDrawableCache.clear();
    }

    public void delete() {
        release();
    }

    // Key effects. Only installed themes have them; the others keep the defaults below.

    public boolean hasSound() {
        return false;
    }

    public void releaseSound() {
    }

    public boolean hasSwitchEffect() {
        return false;
    }

    /**
     * Returns true when the effect has started on view.
     */
    public boolean showSwitchEffect(ImageView view) {
        return false;
    }

    /**
     * The keys a theme animation draws over the keyboard; the keyboard leaves them out of its own
     * pass.
     */
    public Set<Key> getExtraKeys() {
        return null;
    }

    public float getOffsetX(Key key) {
        return 0f;
    }

    public float getOffsetY(Key key) {
        return 0f;
    }

    public int getAlpha(Key key) {
        return 255;
    }

    public float getScaleX(Key key) {
        return 1f;
    }

    public float getScaleY(Key key) {
        return 1f;
    }

    public float getRotation(Key key) {
        return 0f;
    }

    public float getPivotX(Key key) {
        return 0.5f;
    }

    public float getPivotY(Key key) {
        return 0.5f;
    }

    /**
     * Returns the sample id loaded in soundPool for key, 0 when the theme has none.
     */
    public int playKeySound(Key key, SoundPool soundPool) {
        return 0;
    }

    public long getPressDuration(Key key, View view) {
        return 0L;
    }

    public long getPressDurationAt(Key key, View view, int x, int y, int width, int height) {
        return 0L;
    }

    public Drawable getKeyDrawableWithState(Key key, Drawable keyBackground) {
        return keyBackground;
    }

    public Drawable getKeyBackground(Key key) {
        return null;
    }

    public boolean isKeyVisible(Key key) {
        return false;
    }

    public void applyToView(Key key, View view, ViewStyle style) {
    }

    public void releaseKey(Key key) {
    }

    public void setTimeout(long timeout) {
    }

    public void setDuration(long duration) {
    }

    public void setDelay(long delay) {
    }

    public void resetView(View view) {
    }

    public void clearView(View view) {
    }

    public long getShowTime() {
        return 0L;
    }

    public long getHideTime() {
        return 0L;
    }

    public long getFadeTime() {
        return 0L;
    }

    public boolean isCustomFont() {
        return false;
    }

    public boolean isVideo() {
        return false;
    }

    public boolean isAnimatedBackground() {
        return false;
    }

    public boolean hasPreviewDelay() {
        return false;
    }
}
