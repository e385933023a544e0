package com.bralerix.inputmethod.keyboard.internal;

import com.bralerix.inputmethod.keyboard.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * The sizes of a keyboard while it is built, and the keys added to it.
 */
public class KeyboardParams {
    /** the keyboard xml the layout came from */
    public int id;
    public int elementId;
    public int baseWidth;
    public int baseHeight;
    public int occupiedWidth;
    public int occupiedHeight;
    public int defaultRowHeight;
    public int defaultKeyWidth;
    public int verticalGap;
    public int horizontalGap;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;
    public KeyStyle keyStyle;
    public final KeyboardIconsSet iconsSet = new KeyboardIconsSet();
    public final List<Key> keys = new ArrayList<>();

    /** drops the keys of an earlier build */
    public void reset() {
        keys.clear();
        occupiedWidth = 0;
        occupiedHeight = 0;
    }

    public void addKey(Key key) {
        keys.add(key);
    }
}
