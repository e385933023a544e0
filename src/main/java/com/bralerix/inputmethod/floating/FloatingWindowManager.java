package com.bralerix.inputmethod.floating;

import android.graphics.Rect;
import android.graphics.Region;

/**
 * The floating view kept beside the keyboard. While it is enabled the keyboard adds its bounds
 * to the touchable region, so touches on it reach the app instead of the editor below.
 */
public class FloatingWindowManager {

    /** Side of the square floating view, in pixels. */
    private static final int DEFAULT_FLOATING_SIZE = 120;

    /** No part of the app turns the floating view on in this build. */
    private static boolean floatingWindowEnabled;
    private static FloatingWindow floatingWindow;

    public static boolean isFloatingWindowEnabled() {
        return floatingWindowEnabled;
    }

    public static synchronized FloatingWindow getFloatingWindow() {
        if (floatingWindow == null) {
            floatingWindow = new FloatingWindow(DEFAULT_FLOATING_SIZE);
        }
        return floatingWindow;
    }

    public static class FloatingWindow {
        private final int floatingSize;
        private final Rect bounds = new Rect();
        private boolean touchable;

        FloatingWindow(int floatingSize) {
            this.floatingSize = floatingSize;
        }

        public int getFloatingSize() {
            return floatingSize;
        }

        public void updateBounds(int left, int right, int top, int bottom) {
            bounds.set(left, top, right, bottom);
        }

        /**
         * The bounds while the view is touchable; empty otherwise.
         */
        public Region getTouchRegion() {
            return touchable ? new Region(bounds) : new Region();
        }

        public void setTouchable(boolean touchable) {
            this.touchable = touchable;
        }
    }
}
