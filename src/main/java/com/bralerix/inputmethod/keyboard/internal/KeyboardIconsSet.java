package com.bralerix.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The icons of a keyboard's keys, by icon id.
 */
public class KeyboardIconsSet {
    private final SparseArray<Drawable> icons = new SparseArray<>();

    public void setIcon(int iconId, Drawable icon) {
        icons.put(iconId, icon);
    }

    public Drawable getIconDrawable(int iconId) {
        return icons.get(iconId);
    }
}
