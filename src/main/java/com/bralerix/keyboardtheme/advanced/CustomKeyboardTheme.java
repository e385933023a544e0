/*
 * Adapts a CustomTheme2 model to the KeyboardTheme lookups the keyboard makes by attribute name.
 * Each getter switches on the name, builds a drawable, color or color list from the model's fields
 * for the names it customizes, and hands every other name to DefaultThemeValues. Many branches
 * hinge on mTheme.isFlatResource() and mTheme.version, so the same name can resolve to model data
 * or to the defaults depending on those two values. The wrapped CustomTheme2 is shared state: the
 * accessors near the end read or write it directly, and getInnerTheme picks one of two built-in
 * styles to back it.
 */
package com.bralerix.keyboardtheme.advanced;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.bralerix.font.FontInfo;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.bralerix.model.CustomTheme2;
import com.bralerix.util.BitmapUtils;
import com.qisiemoji.inputmethod.R;

/**
 * Customize Keyboard theme.
 */

public class CustomKeyboardTheme extends KeyboardTheme {
    /**
     * Every lookup below reads this model's fields at call time, with no copy kept here, so a
     * change to the model shows up on the next lookup.
     */
    private CustomTheme2 mTheme;

    /**
     * The same CustomTheme2 instance is stored, so setFont and delete change the object that
     * getCustomTheme hands out.
     */
    public CustomKeyboardTheme(CustomTheme2 theme) {
        super(theme);
        mTheme = theme;
    }

    public CustomTheme2 getCustomTheme() {
        return mTheme;
    }

    /**
     * The version gates two lookups below: keyPreviewBG uses the model's popup drawable only from
     * version 2, and emojiBottomgBgColor switches its alpha source at version 4.
     */
    public int getVersion() {
        return mTheme.version;
    }

    public FontInfo getFont() {
        return mTheme.font;
    }

    public boolean canChangeFont() {
        return mTheme.canChangeFont();
    }

    public void delete() {
        mTheme.deleteImage();
    }

    @Override
    public int getColor(String name) {
        return getColor(name, 0);
    }

    /**
     * The custom model holds no integer attributes, so every name goes to DefaultThemeValues
     * together with its defValue.
     */
    @Override
    public int getInt(String name, int defValue) {
        return DefaultThemeValues.getInt(name, defValue);
    }

    /**
     * Builds a new drawable from mTheme on each call for the names it customizes, and nothing is
     * cached here. keyBackground and keyPreviewBG fall back to defaults, while keyboardBackground,
     * the more-keys key background and android_background return whatever mTheme creates, null
     * included.
     */
    @Override
    public Drawable getDrawable(String name) {
        Drawable drawable;
        switch (name) {
            case "keyboardBackground":
                drawable = mTheme.createKeyboardBackground(baseContext);
                break;
            case "keyBackground":
                drawable = mTheme.createKeyBackground(baseContext);
                if (drawable == null) {
                    drawable = DefaultThemeValues.getDrawable(name);
                }
                break;
            case "keyPreviewBG":
                // Versions below 2 have no popup drawable of their own, so they get the default
                // preview background.
                if (mTheme.version >= 2) {
                    drawable = mTheme.createPopupDrawable(baseContext);
                } else {
                    drawable = DefaultThemeValues.getDrawable(name);
                }
                break;
            case "keyBackground_InMoreKeysKeyboardView":
                drawable = mTheme.createMoreKeyBackground(baseContext);
                break;
            case "android_background":
                drawable = mTheme.createMoreKeyboardContainerBg();
                break;
            case "emojiDeleteKeyIcon":
                // The delete icon is tinted with the model's text color so it matches the key
                // labels.
                Bitmap bitmap = BitmapUtils.tintBitmap(baseContext.getResources(),
                    R.drawable.ic_keyboard_symbol_delete, mTheme.textColor);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(baseContext.getResources(), bitmap);
                    break;
                }
                // Without a delete icon bitmap, falls through to the alphabet icon.
            case "iconAlphabet":
                Bitmap bmpSym = BitmapUtils.tintBitmap(baseContext.getResources(),
                    R.drawable.ic_keyboard_symbol_abc, mTheme.textColor);
                if (bmpSym != null) {
                    drawable = new BitmapDrawable(baseContext.getResources(), bmpSym);
                } else {
                    drawable = DefaultThemeValues.getDrawable(name);
                }
                break;
            case "suggestionMenuKeyBackground":
                // Only flat resources get a generated background here; all others keep the default
                // one.
                if (mTheme.isFlatResource()) {
                    // The pressed state must be added before the empty state set, because
                    // StateListDrawable uses the first entry that matches and an empty set matches
                    // every state. Pressed keys show the text color at alpha 48 out of 255, and
                    // released keys are transparent.
                    drawable = new StateListDrawable();
                    ((StateListDrawable) drawable).addState(new int[] { android.R.attr.state_pressed },
                        new ColorDrawable(BitmapUtils.withAlpha(48, mTheme.textColor)));
                    ((StateListDrawable) drawable).addState(new int[] {},
                        new ColorDrawable(Color.TRANSPARENT));
                } else {
                    drawable = DefaultThemeValues.getDrawable(name);
                }
                break;
            default:
                drawable = DefaultThemeValues.getDrawable(name);
                break;
        }
        return drawable;
    }

    @Override
    public ColorStateList getColorStateList(String name) {
        ColorStateList list;
        switch (name) {
            case "keyTextColor":
                // The key text list always comes from mTheme, while the more-keys list below is
                // taken from mTheme only for flat resources.
                list = mTheme.createTextColorDrawable();
                break;
            case "moreKeysKeyboardKeyTextColor":
                if(mTheme.isFlatResource()) {
                    list = mTheme.createTextColorDrawable();
                } else {
                    list = DefaultThemeValues.getColorStateList(name);
                }
                break;
            default:
                list = DefaultThemeValues.getColorStateList(name);
                break;
        }
        return list;
    }

    @Override
    protected Drawable getPreviewDrawable() {
        String previewImagePath = mTheme.previewImagePath;
        // The stored path is turned into a Uri by BitmapUtils and decoded into a new drawable on
        // each call.
        return BitmapUtils.drawableFromUri(baseContext.getResources(),
            BitmapUtils.toUri(previewImagePath));
    }

    @Override
    public void clearCache() {
        // Only the shared DefaultThemeValues cache is cleared, since this class keeps no cache of
        // its own.
        DefaultThemeValues.clearCache();
    }

    /**
     * Takes each color either from mTheme's fields or from DefaultThemeValues. The defValue
     * argument is not read, so getColor(name) and getColor(name, x) return the same value.
     */
    @Override
    public int getColor(String name, int defValue) {
        int defaultColor = 0;
        switch (name) {
            case "gestureTrailColor":
                defaultColor = mTheme.gestureLineColor;
                break;
            case "keyHintLabelColor":
                defaultColor = mTheme.hintLabelColor;
                break;
            case "spacebarTextColor":
                // Flat resources draw the spacebar label in the hint color; all others use the
                // main text color.
                defaultColor = mTheme.isFlatResource() ? mTheme.hintLabelColor : mTheme.textColor;
                break;
            case "keyTextInactivatedColor":
            case "keyHintLetterColor":
            case "keyShiftedLetterHintActivatedColor":
            case "keyShiftedLetterHintInactivatedColor":
            case "colorTypedWord":
            case "colorAutoCorrect":
            case "colorSuggested":
                defaultColor = mTheme.textColor;
                break;
            case "keyPreviewTextColor":
                defaultColor = mTheme.isFlatResource() ? mTheme.textColor : DefaultThemeValues.getColor(name);
                break;
            case "emojiBaseContainerColor":
                defaultColor = mTheme.isFlatResource() ? mTheme.textColor : DefaultThemeValues.getColor(name);
                break;
            case "emojiBottomgBgColor":
                // For flat resources below version 4 the alpha is (int) (255 * 0.19f) = 48,
                // applied to the divider color; from version 4 on, the alpha is keyBorderOpacity.
                // Non-flat themes get a fixed color constant instead.
                defaultColor = mTheme.isFlatResource() ? (mTheme.version < 4
                        ? BitmapUtils.withAlpha((int) (255 * 0.19f), mTheme.dividerColor)
                        : BitmapUtils.withAlpha(mTheme.keyBorderOpacity, mTheme.dividerColor))
                        : 0x55555555;
                break;
            case "emojiBottomIconNormalColor":
                defaultColor = mTheme.textColor;
                break;
            case "emojiBottomBtnPressedBgColor":
                // Non-flat themes leave this at 0 rather than asking the defaults. Flat ones get
                // the text color at alpha 48.
                if (mTheme.isFlatResource()) {
                    defaultColor = BitmapUtils.withAlpha((int) (255 * 0.19f), mTheme.textColor);
                }
                break;
            case "flatKeyboardDivider":
                // Only when styleType is 2 is the divider color taken from mTheme.
                if (2 == styleType) {
                    defaultColor = mTheme.getDividerColor();
                } else {
                    defaultColor = DefaultThemeValues.getColor(name);
                }
                break;
            default:
                defaultColor = DefaultThemeValues.getColor(name);
                break;
        }
        return defaultColor;
    }

    @Override
    protected int getThemeKind() {
        // Reports kind 3, where InnerKeyboardTheme reports 1.
        return 3;
    }

    @Override
    public Uri getUri(String name) {
        return null;
    }

    @Override
    protected String getBasePath() {
        return "";
    }

    @Override
    public InnerKeyboardTheme getInnerTheme() {
        // Flat models are backed by the Graphite built-in style and all others by Gorgeous, both
        // fetched through ThemeManager's secondary theme lookup.
        return mTheme.isFlat() ? ThemeManager.getInstance().getSecondaryThemeById(R.style.KeyboardTheme_GRAPHITE) :
            ThemeManager.getInstance().getSecondaryThemeById(R.style.KeyboardTheme_GORGEOUS);
    }

    @Override
    protected String getKey() {
        // The model's timestamp serves as the key; it is the same string that getTimeStampString
        // returns.
        return String.valueOf(mTheme.timeStamp);
    }

    @Override
    protected int getKeyboardType() {
        // Maps mTheme.type to a keyboard type. Type 1 gives 2, type 0 gives 1, and any other value
        // keeps the initial 1, so only type 1 yields 2.
        int type = 1;
        if (1 == mTheme.type) {
            type = 2;
        } else if (mTheme.type == 0) {
            type = 1;
        }
        return type;
    }

    @Override
    public Drawable getKeyDrawable(int keyCode) {
        // Per-key icons come straight from mTheme by key code, with no cache and no default
        // fallback here.
        return mTheme.getCustomColorIconBitmap(keyCode);
    }

    public String getPreviewImagePath() {
        return mTheme.previewImagePath;
    }

    public String getTimeStampString() {
        return String.valueOf(mTheme.timeStamp);
    }

    public float getFontSize(float baseSize) {
        return mTheme.getFontSize(baseSize);
    }

    /**
     * The new font is returned by the next getFont call. Nothing here reloads or redraws the
     * keyboard.
     */
    public void setFont(FontInfo font) {
        mTheme.font = font;
    }

    public int getTextColor() {
        return mTheme.textColor;
    }

}
