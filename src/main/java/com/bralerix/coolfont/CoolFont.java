/*
 * Keeps the chosen cool-font style in a static field backed by the "CoolFonts" preference, and
 * hands letter mapping and whole-string styling to CoolFontMapper, which reads that same static
 * field directly. Changes should go through writeCoolFontStyle so the stored preference and the
 * field stay in step.
 */
package com.bralerix.coolfont;

import android.content.Context;

import com.bralerix.menu.view.pop.PopChild;
import com.bralerix.util.PrefUtils;

public class CoolFont extends com.bralerix.modularization.CoolFont {

    /**
     * Null or empty means no styling; CoolFontMapper.getGlyph reads this field itself, so a new
     * value affects the very next mapped key.
     */
    public static String sCoolFontStyle = null;

    public static CoolFont getRealInstance() {
        // Creates a new object on each call rather than reusing one.
        return new CoolFont();
    }

    @Override
    public void init() {

    }

    @Override
    public String getCoolFontCode(int code, boolean noSeparator) {
        return CoolFontMapper.getInstance().getGlyph(code, noSeparator);
    }

    @Override
    public void initCoolFontStyle(Context context, String defaultCoolFontStyle) {
        sCoolFontStyle = readCoolFontStyle(context, null);
    }

    @Override
    public String readCoolFontStyle(Context context, String defaultCoolFontStyle) {
        return PrefUtils.getString(context, "CoolFonts", defaultCoolFontStyle);
    }

    @Override
    public void writeCoolFontStyle(Context context, String coolFontStyle) {
        PrefUtils.putString(context, "CoolFonts", coolFontStyle);
        sCoolFontStyle = coolFontStyle;
    }

    @Override
    public String getCoolFontStyle() {
        return sCoolFontStyle;
    }

    @Override
    public String getCoolFontString(String origin) {
        return CoolFontMapper.getInstance().styleText(origin);
    }

    @Override
    public PopChild getCoolFontPop() {
        return new CoolFontPop();
    }

    @Override
    public String getEmojiLetter() {
        return "\ud83c\udded \ud83c\uddee";
    }
}
