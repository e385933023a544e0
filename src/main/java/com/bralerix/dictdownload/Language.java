package com.bralerix.dictdownload;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One keyboard language: a locale ("en_US", "hi_HINGLISH", "zz" for no language), the keyboard
 * layout set it uses (null for the locale's own), and the subtype attributes of the input method
 * ("AsciiCapable,EmojiCapable,ShadowSubtype=en_GB", ...). Two languages are the same when locale
 * and layout are.
 */
public class Language {
    private final String locale;
    private final String layout;
    private final boolean asciiCapable;
    private final int nameResId;
    private final String extraValue;

    public Language(String locale, String layout, boolean asciiCapable, int nameResId, String extraValue) {
        this.locale = locale;
        this.layout = layout;
        this.asciiCapable = asciiCapable;
        this.nameResId = nameResId;
        this.extraValue = extraValue != null ? extraValue : "";
    }

    public String getLocale() {
        return locale;
    }

    /** The key of the per-language settings, such as "en_US_auto_correction_threshold". */
    public String getId() {
        return locale;
    }

    public String getLayout() {
        return layout;
    }

    /** The language part of the locale: "en" for "en_US". */
    public String getCode() {
        int index = locale.indexOf('_');
        return index < 0 ? locale : locale.substring(0, index);
    }

    public boolean isAsciiCapable() {
        return asciiCapable;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getExtraValue() {
        return extraValue;
    }

    /** Whether the attributes hold the key, alone or as "key=value". */
    public boolean containsExtraValueKey(String key) {
        return getExtraValueOf(key) != null;
    }

    /** The value given as "key=value", "" for a key given alone, null for a missing key. */
    public String getExtraValueOf(String key) {
        for (String item : extraValue.split(",")) {
            int index = item.indexOf('=');
            String itemKey = index < 0 ? item : item.substring(0, index);
            if (itemKey.equals(key)) {
                return index < 0 ? "" : item.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * The language's name in the language itself, such as "Français (Canada)" for "fr_CA"; the
     * keyboard with no language ("zz") is named by its layout, such as "QWERTY".
     */
    public String getName() {
        if ("zz".equals(locale) && !TextUtils.isEmpty(layout)) {
            return layout.toUpperCase(Locale.ROOT);
        }
        String[] parts = locale.split("_", 3);
        Locale l = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
        String name = l.getDisplayName(l);
        if (TextUtils.isEmpty(name)) {
            return locale;
        }
        return name.substring(0, 1).toUpperCase(l) + name.substring(1);
    }

    /** The name cut with an ellipsis to fit the width in the paint's text size. */
    public String getEllipsizedName(int width, Paint paint) {
        return TextUtils.ellipsize(getName(), new TextPaint(paint), width, TextUtils.TruncateAt.END).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Language)) {
            return false;
        }
        Language other = (Language) o;
        return TextUtils.equals(locale, other.locale) && TextUtils.equals(layout, other.layout);
    }

    @Override
    public int hashCode() {
        return (locale != null ? locale.hashCode() : 0) * 31 + (layout != null ? layout.hashCode() : 0);
    }

    @Override
    public String toString() {
        return layout != null ? locale + ":" + layout : locale;
    }
}
