package com.bralerix.inputmethod.keyboard;

import android.util.SparseArray;

import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A built keyboard: its size, row geometry and keys (keyboard coordinates).
 */
public class KeyboardLayout {

    /** the shift state the layout was built for */
    public static final class State {
        /** 0 unshifted, 1 shifted, 2 manual shift, 3 shift locked, 4 shift lock shifted */
        public int shiftMode;
        /** the element (alphabet, symbols, ...) the layout shows */
        public int elementId;
    }

    /** the keyboard xml the layout came from */
    public final int id;
    public final int width;
    public final int height;
    public final int rowHeight;
    public final int rowPitch;
    public final int verticalGap;
    public final int topPadding;
    /** the key look the layout asks for; may be null */
    public final KeyStyle keyLayoutParams;
    public final KeyboardIconsSet iconsSet;
    public final State state = new State();
    private final List<Key> keys;
    private final SparseArray<Key> keysByCode = new SparseArray<>();

    public KeyboardLayout(KeyboardParams params) {
        id = params.id;
        width = params.occupiedWidth;
        height = params.occupiedHeight;
        rowHeight = params.defaultRowHeight;
        rowPitch = params.defaultRowHeight + params.verticalGap;
        verticalGap = params.verticalGap;
        topPadding = params.topPadding;
        keyLayoutParams = params.keyStyle;
        iconsSet = params.iconsSet;
        state.elementId = params.elementId;
        keys = Collections.unmodifiableList(new ArrayList<>(params.keys));
        for (Key key : keys) {
            // the first key with a code wins, as the one a code is typed with
            if (key.getCode() != Key.CODE_UNSPECIFIED && keysByCode.get(key.getCode()) == null) {
                keysByCode.put(key.getCode(), key);
            }
        }
    }

    /** the key that types the code, or null */
    public Key getKey(int code) {
        return keysByCode.get(code);
    }

    public Collection<Key> getKeys() {
        return keys;
    }

    public boolean hasKey(Key key) {
        return keys.contains(key);
    }

    /** the key under a point in keyboard coordinates, or null */
    public Key getKeyAt(int x, int y) {
        for (Key key : keys) {
            if (!key.isSpacer() && key.contains(x, y)) {
                return key;
            }
        }
        return null;
    }
}
