/*
 * Backs a theme with a pack directory on disk. Every resource getter delegates to
 * fallbackResources, which load() sets to ThemeManager's default inner theme. prepare(context)
 * must run first: it sets packDir and calls load(). Before that, the getters return their defaults
 * and the pack-based methods (path, preview, images, font) return null or do nothing.
 * applyThemeFont sets the keyboard typeface from the pack's font file, or null, and delete removes
 * the whole directory.
 */
package com.bralerix.keyboardtheme.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bralerix.application.AppHelper;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.inner.InnerThemes;
import com.bralerix.modularization.Theme;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.FileUtils2;

import java.io.File;

/**
 * A downloaded theme pack: the default inner theme with the pack's own font, preview and images.
 * fontId is the pack's package name; the pack lives in files/pack_themes/&lt;fontId&gt;, with
 * font.ttf, preview.png and one &lt;name&gt;.png per image.
 */
public class FontTheme extends KeyboardTheme {

    private static final String PACK_DIR = "pack_themes";
    private static final String FONT_FILE = "font.ttf";
    private static final String PREVIEW_FILE = "preview.png";
    private static final String IMAGE_EXTENSION = ".png";

    private final String fontName;
    private final String fontId;
    /**
     * Null until prepare runs, and recomputed on each call to prepare.
     */
    private File packDir;

    public FontTheme(String fontName, String fontId) {
        super(AppHelper.getContext());
        this.fontName = fontName;
        this.fontId = fontId;
    }

    public static File getPackDir(Context context, String fontId) {
        return new File(FileUtils2.getFilesSubDir(context, PACK_DIR), fontId);
    }

    /**
     * Finds the pack on disk and loads the inner theme. Returns false when the pack is missing.
     */
    public boolean prepare(Context context) {
        // packDir is set even when the directory is missing, so getPath and getPreviewUrl still
        // return a path after prepare returns false.
        packDir = getPackDir(context, fontId);
        if (!isAvailable()) {
            return false;
        }
        // load() resolves getInnerTheme, loads its attributes, and sets fallbackResources and
        // styleType. Without it, every getter below falls through to its default.
        load();
        return true;
    }

    public boolean isAvailable() {
        return packDir != null && packDir.isDirectory();
    }

    public String getFontId() {
        return fontId;
    }

    /**
     * Returns the same value as getFontId.
     */
    public String getPackageName() {
        return fontId;
    }

    public String getDisplayName() {
        return fontName;
    }

    public String getPath() {
        return packDir != null ? packDir.getAbsolutePath() : null;
    }

    public String getPreviewUrl() {
        // Builds a file URI string without checking that the preview exists.
        return packDir != null ? Uri.fromFile(new File(packDir, PREVIEW_FILE)).toString() : null;
    }

    /**
     * The pack's image of that name, or null when the pack has none.
     */
    public Drawable getImage(String name) {
        if (packDir == null) {
            return null;
        }
        File file = new File(packDir, name + IMAGE_EXTENSION);
        // isFile also rejects a directory that happens to have the image's name.
        if (!file.isFile()) {
            return null;
        }
        return BitmapUtils.drawableFromUri(baseContext.getResources(), Uri.fromFile(file));
    }

    /**
     * Makes the pack's font the keyboard font; a pack without one clears it.
     */
    public void applyThemeFont() {
        // When Theme does not support fonts, the current keyboard font stays as it is.
        if (!Theme.isSupport()) {
            return;
        }
        Typeface typeface = null;
        File font = packDir != null ? new File(packDir, FONT_FILE) : null;
        if (font != null && font.isFile()) {
            try {
                typeface = Typeface.createFromFile(font);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        Theme.getInstance().setThemeFontType(typeface);
    }

    @Override
    public void delete() {
        // The base release clears the icon cache before the directory is removed.
        super.delete();
        if (packDir != null) {
            FileUtils2.deleteDir(packDir);
        }
    }

    @Override
    public int getColor(String name, int defValue) {
        // Before load(), fallbackResources is null, so this returns defValue. The same holds for
        // the null returns in the getters below.
        return fallbackResources != null ? fallbackResources.getColor(name, defValue) : defValue;
    }

    @Override
    public Uri getUri(String name) {
        return fallbackResources != null ? fallbackResources.getUri(name) : null;
    }

    @Override
    public Drawable getDrawable(String name) {
        return fallbackResources != null ? fallbackResources.getDrawable(name) : null;
    }

    @Override
    public ColorStateList getColorStateList(String name) {
        return fallbackResources != null ? fallbackResources.getColorStateList(name) : null;
    }

    @Override
    public Drawable getKeyDrawable(int code) {
        return fallbackResources != null ? fallbackResources.getKeyDrawable(code) : null;
    }

    @Override
    public InnerKeyboardTheme getInnerTheme() {
        // Fetched from ThemeManager on every call, so load() and getKeyboardType both use whatever
        // the default theme is at that moment.
        return ThemeManager.getInstance().getDefaultTheme();
    }

    @Override
    public void clearCache() {
        if (fallbackResources != null) {
            fallbackResources.clearCache();
        }
    }

    @Override
    protected Drawable getPreviewDrawable() {
        // The preview is decoded again on every call; nothing caches it.
        return packDir != null
                ? BitmapUtils.drawableFromUri(baseContext.getResources(), Uri.fromFile(new File(packDir, PREVIEW_FILE)))
                : null;
    }

    @Override
    protected int getKeyboardType() {
        // The keyboard type comes from the inner theme's style resource, not from the pack.
        return InnerThemes.getKeyboardTypeForStyle(getInnerTheme().getStyleRes());
    }

    @Override
    protected String getBasePath() {
        return fontName;
    }

    @Override
    protected int getThemeKind() {
        return 5;
    }

    @Override
    protected String getKey() {
        // The key is fontId, so getId returns fontId.hashCode() and getName returns the fontId.
        return fontId;
    }
}
