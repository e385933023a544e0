/*
 * Serves a built-in keyboard style, identified by its style resource id, through the KeyboardTheme
 * lookups. loadAttributes reads the style once through AttrValueLoader into attrValues and
 * resourceIdsByCode. The getters then answer from those maps, turning stored resource ids into
 * drawables on demand and caching them. Until loadAttributes has run, and again after clearCache,
 * attrValues holds nothing to answer from. When the style supplies no icon for certain keys, the
 * icon is generated by tinting a bundled bitmap with the key text color.
 */
package com.bralerix.keyboardtheme.inner;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.util.BitmapUtils;
import com.qisiemoji.inputmethod.R;

import java.util.HashMap;

/**
 * An inner theme object.
 */

public class InnerKeyboardTheme extends KeyboardTheme {

    /**
     * Wraps baseContext with this style, so obtainStyledAttributes and getResources resolve
     * against it.
     */
    private ContextThemeWrapper context;
    private int styleRes;
    /**
     * Holds generated key icons by key name; getKeyDrawable fills it with its tinted bitmaps.
     */
    private HashMap<String, Object> keyDrawableCache;
    /**
     * Holds drawables built from attrValues resource ids, keyed by attribute name. Only nonzero
     * ids are cached, and clearCache leaves this map untouched.
     */
    private ArrayMap<String, Drawable> namedDrawableCache;
    /**
     * Holds icon resource ids filled by AttrValueLoader.loadIcons, keyed by pair position in
     * attrNameCodePairs.
     */
    private SparseIntArray resourceIdsByCode;
    private final String themeName;
    /**
     * Set once loadAttributes finishes and reset by clearCache, so the style is not read twice.
     */
    private boolean loaded;

    public InnerKeyboardTheme(int styleRes) {
        super(styleRes);
        this.styleRes = styleRes;
        // Throws IllegalArgumentException for a style that InnerThemes does not list, so only the
        // eight styles listed there can be constructed.
        themeName = InnerThemes.getNameByStyleRes(styleRes);
        context = new ContextThemeWrapper(baseContext, this.styleRes);
        keyDrawableCache = new HashMap<String, Object>();
        namedDrawableCache = new ArrayMap<String, Drawable>();
        resourceIdsByCode = new SparseIntArray();
    }

    @Override
    public int getInt(String name, int defValue) {
        // Stored values must be Integer, as the loaders' getInt results are; a name holding any
        // other type fails the cast.
        return attrValues.containsKey(name) ? (Integer) attrValues.get(name) : defValue;
    }

    /**
     * Must run before the getters can return style values. It reads the Keyboard styleable
     * straight from styleRes for icons. Then the KeyboardTheme styleable of the wrapped theme
     * supplies one sub-style id per view, each falling back to a built-in default style when
     * unset.
     */
    public void loadAttributes() {
        if (!loaded) {
            TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.Keyboard);
            AttrValueLoader.loadIcons(a, resourceIdsByCode);
            AttrValueLoader.loadAlphabetIcon(a, attrValues);
            a.recycle();

            // The indices below are attribute positions within R.styleable.KeyboardTheme.
            a = context.obtainStyledAttributes(R.styleable.KeyboardTheme);
            int keyboardViewTheme = a.getResourceId(1, R.style.KeyboardView);
            TypedArray typedArrayKeyboardView = context.obtainStyledAttributes(keyboardViewTheme,
                    R.styleable.KeyboardView);
            AttrValueLoader.loadBaseAttrs(typedArrayKeyboardView, attrValues);
            typedArrayKeyboardView.recycle();
            TypedArray typedArrayKey = context.obtainStyledAttributes(keyboardViewTheme,
                    R.styleable.Keyboard_Key);
            AttrValueLoader.loadKeyAttrs(typedArrayKey, attrValues);
            typedArrayKey.recycle();

            int mainKeyboardViewTheme = a.getResourceId(2, R.style.MainKeyboardView);
            TypedArray typedArrayMainKeyboardView = context.obtainStyledAttributes(
                    mainKeyboardViewTheme, R.styleable.MainKeyboardView);
            AttrValueLoader.loadMainKeyboardAttrs(typedArrayMainKeyboardView, attrValues);
            typedArrayMainKeyboardView.recycle();

            int emojiPalettesViewTheme = a.getResourceId(3, R.style.EmojiPalettesView);
            TypedArray typedArrayEmojiView = context.obtainStyledAttributes(
                    emojiPalettesViewTheme, R.styleable.EmojiPalettesView);
            AttrValueLoader.loadEmojiAttrs(typedArrayEmojiView, attrValues);
            typedArrayEmojiView.recycle();

            // This one sub-style feeds two styleables: KeyboardView for the more-keys key
            // background and Keyboard_Key for its text attributes.
            int moreKeysKeyboardViewTheme = a.getResourceId(5, R.style.MoreKeysKeyboardView);
            TypedArray typedArrayMoreKeyboardView = context.obtainStyledAttributes(
                    moreKeysKeyboardViewTheme, R.styleable.KeyboardView);
            AttrValueLoader.loadMoreKeysViewAttrs(typedArrayMoreKeyboardView, attrValues);
            typedArrayMoreKeyboardView.recycle();
            TypedArray typedArrayMoreKeyboardViewKeys = context.obtainStyledAttributes(
                    moreKeysKeyboardViewTheme, R.styleable.Keyboard_Key);
            AttrValueLoader.loadMoreKeysKeyAttrs(typedArrayMoreKeyboardViewKeys, attrValues);
            typedArrayMoreKeyboardViewKeys.recycle();

            int moreKeysKeyboardContainerTheme = a.getResourceId(6, R.style.MoreKeysKeyboardContainer);
            TypedArray typedArrayMoreKeyboardContainer = context.obtainStyledAttributes(
                    moreKeysKeyboardContainerTheme, R.styleable.MoreKeysContainerView);
            AttrValueLoader.loadMoreKeysContainerAttrs(typedArrayMoreKeyboardContainer, attrValues);
            typedArrayMoreKeyboardContainer.recycle();

            int suggestionStripViewTheme = a.getResourceId(7, R.style.SuggestionStripView);
            TypedArray typedArraySuggestionStripView = context.obtainStyledAttributes(
                    suggestionStripViewTheme, R.styleable.SuggestionStripView);
            AttrValueLoader.loadSuggestionStripAttrs(typedArraySuggestionStripView, attrValues);
            typedArraySuggestionStripView.recycle();

            // The outer array is recycled last because its sub-style ids are read in between the
            // nested reads.
            a.recycle();
            loaded = true;
        }
    }

    @Override
    public int getColor(String name) {
        return getColor(name, 0);
    }

    @Override
    public Drawable getDrawable(String name) {
        // Cached drawables are reused. Resource ids that are missing or 0 are not cached, so those
        // names are looked up again on every call.
        Drawable drawable = namedDrawableCache.get(name);
        if(drawable == null) {
            Object resIdObj = attrValues.get(name);
            if(resIdObj != null) {
                int resId = (Integer)resIdObj;
                if(resId != 0) {
                    drawable = context.getResources().getDrawable(resId);
                    namedDrawableCache.put(name, drawable);
                }
            }
        }
        // The two suggestion menu names always return null, even when the style defines a drawable
        // for them and it has been cached.
        switch (name) {
            case "suggestionMenuHide":
            case "suggestionMenuButton":
                drawable = null;
                break;
            case "android_background":
                // A nine-patch background gets a fresh instance from its constant state on each
                // call, so callers never receive the cached object itself.
                if(drawable instanceof NinePatchDrawable) {
                    drawable = drawable.getConstantState().newDrawable();
                }
                break;
            default:
                break;
        }
        return drawable;
    }

    @Override
    public ColorStateList getColorStateList(String name) {
        ColorStateList list;
        switch (name) {
            case "moreKeysKeyboardKeyTextColor":
                // The more-keys list is optional; without it, more-keys keys use the main key text
                // colors.
                list = (ColorStateList) attrValues.get("moreKeysKeyboardKeyTextColor");
                if (list == null) {
                    list = (ColorStateList) attrValues.get("keyTextColor");
                }
                break;
            default:
                list = (ColorStateList) attrValues.get(name);
                break;
        }
        return list;
    }

    @Override
    protected Drawable getPreviewDrawable() {
        int resId = InnerThemes.getPreviewDrawableRes(styleRes);
        return context.getResources().getDrawable(resId);
    }

    @Override
    protected int getKeyboardType() {
        return InnerThemes.getKeyboardTypeForStyle(styleRes);
    }

    @Override
    protected String getBasePath() {
        return themeName;
    }

    @Override
    protected int getThemeKind() {
        return 1;
    }

    @Override
    public void clearCache() {
        // Only the attribute values and the loaded flag are reset, so the next loadAttributes call
        // reads the style again.
        attrValues.clear();
        loaded = false;
    }

    @Override
    public int getColor(String name, int defValue) {
        // Names absent from attrValues return defValue unchanged. Present names must hold an
        // Integer, except in the special case below.
        if (attrValues.containsKey(name)) {
            switch (name) {
                case "emojiBaseContainerColor":
                    // The emoji container takes the default color of emojiTabLabelColor when that
                    // list exists, and its own stored color otherwise.
                    ColorStateList stateList = getColorStateList("emojiTabLabelColor");
                    if (stateList != null) {
                        defValue = stateList.getDefaultColor();
                    } else {
                        defValue = (Integer) attrValues.get(name);
                    }
                    break;
                default:
                    defValue = (Integer) attrValues.get(name);
            }
        }
        return defValue;
    }

    @Override
    public Uri getUri(String name) {
        return null;
    }

    /**
     * Resolves an icon in stages. It first checks keyDrawableCache by key name. For zwnj and zwj
     * it then always builds a tinted bundled bitmap. Other keys try iconDrawableCache by code,
     * then resourceIdsByCode, and voice and language switch keys get a tinted bitmap when both
     * miss. Any other key without an icon returns null.
     */
    @Override
    public Drawable getKeyDrawable(int code) {
        Drawable drawable;
        // The code is turned into a key name through its pair position in attrNameCodePairs.
        String key = AttrValueLoader.getNameForCode(code);
        drawable = (Drawable) keyDrawableCache.get(key);
        if (drawable == null) {
            ColorStateList colorStateList = getColorStateList("keyTextColor");
            // Requires keyTextColor to be loaded. The tint is that list's color for the empty
            // state, or opaque white when the list has no match.
            int defValue = colorStateList.getColorForState(Key.EMPTY_STATE, 0xffffffff);
            if (TextUtils.equals(key, "zwnj_key") || TextUtils.equals(key, "zwj_key")) {
                int iconId = 0;
                if (TextUtils.equals(key, "zwnj_key")) {
                    iconId = R.drawable.ic_zwnj;
                } else if (TextUtils.equals(key, "zwj_key")) {
                    iconId = R.drawable.ic_zwj;
                }
                Bitmap bitmap = BitmapUtils.tintBitmap(baseContext.getResources(), iconId, defValue);
                drawable = new BitmapDrawable(baseContext.getResources(), bitmap);
                keyDrawableCache.put(key, drawable);
            } else {
                // iconDrawableCache is keyed by key code here, unlike keyDrawableCache, which is
                // keyed by name.
                drawable = iconDrawableCache.get(code);
                if(drawable == null) {
                    int resId = resourceIdsByCode.get(code);
                    if (resId != 0) {
                        drawable = context.getResources().getDrawable(resId);
                        iconDrawableCache.put(code, drawable);
                    }
                }
                if (drawable == null
                        && (TextUtils.equals(key, "voice_key") || TextUtils.equals(key, "language_switch_key"))) {
                    int iconId = 0;
                    if (TextUtils.equals(key, "voice_key")) {
                        iconId = R.drawable.ic_keyboard_mic;
                    } else if (TextUtils.equals(key, "language_switch_key")) {
                        iconId = R.drawable.sym_keyboard_language_switch_gorgeous;
                    }
                    Bitmap bitmap = BitmapUtils.tintBitmap(baseContext.getResources(), iconId, defValue);
                    drawable = new BitmapDrawable(baseContext.getResources(), bitmap);
                    keyDrawableCache.put(key, drawable);
                }
            }
        }
        return drawable;
    }

    @Override
    public InnerKeyboardTheme getInnerTheme() {
        // A built-in theme serves as its own inner theme.
        return InnerKeyboardTheme.this;
    }

    @Override
    protected String getKey() {
        // The theme name serves as both the key and the base path.
        return themeName;
    }

    public int getStyleRes() {
        return styleRes;
    }

}
