package com.bralerix.keyboardtheme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The keyboard resources by name, as the current theme answers them.
 */
public interface ThemeResources {

    int getColor(String name, int defaultColor);

    int getAttribute(String name);

    int getAttributeOr(String name, int defaultValue);

    Uri getUri(String name);

    /**
     * drawableAttrId is a key icon code.
     */
    Drawable getDrawable(int drawableAttrId);

    Drawable getDrawable2(String name);

    ColorStateList getColorStateList(String name);
}
