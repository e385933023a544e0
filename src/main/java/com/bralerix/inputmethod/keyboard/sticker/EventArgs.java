package com.bralerix.inputmethod.keyboard.sticker;

import android.util.SparseArray;

/**
 * Positional arguments handed to a popup by EventBus2.post.
 */
public class EventArgs {
    private final SparseArray<Object> values = new SparseArray<>();

    public void put(int index, Object value) {
        values.put(index, value);
    }

    public Object get(int index) {
        return values.get(index);
    }
}
