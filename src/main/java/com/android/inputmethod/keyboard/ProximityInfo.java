package com.android.inputmethod.keyboard;

import android.graphics.Point;
import android.util.SparseArray;

/**
 * Where the keys of a keyboard are, for the suggestion engine: the centre of each key by its code.
 */
public class ProximityInfo {
    private final SparseArray<Point> keyCenters = new SparseArray<>();

    /**
     * @param keyCodes the code of each key
     * @param keyX the left edge of each key
     * @param keyY the top edge of each key
     * @param keyWidths the width of each key
     * @param keyHeights the height of each key
     */
    public ProximityInfo(final int[] keyCodes, final int[] keyX, final int[] keyY,
            final int[] keyWidths, final int[] keyHeights) {
        for (int i = 0; i < keyCodes.length; i++) {
            keyCenters.put(keyCodes[i],
                    new Point(keyX[i] + keyWidths[i] / 2, keyY[i] + keyHeights[i] / 2));
        }
    }

    /**
     * The centre of the key for the code, matched without case; (-1, -1) when the keyboard has
     * no such key.
     */
    public Point getKeyPoint(final int code) {
        Point point = keyCenters.get(code);
        if (point == null) {
            point = keyCenters.get(Character.toLowerCase(code));
        }
        return point != null ? new Point(point) : new Point(-1, -1);
    }

    /**
     * The handle of the native copy of this geometry. The engine built here matches typed codes
     * without key geometry, so there is none: 0.
     */
    public long getNativeHandle() {
        return 0L;
    }
}
