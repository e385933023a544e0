/*
 * Holds the data of one key, all set once in the constructor, next to three kinds of state set
 * later: the pressed flag, the row and column position from setPosition, and the edge bits from
 * the markAs…Edge methods. Hit tests and centres are worked out from the key's rectangle. getState
 * turns the pressed flag into a drawable state array. getIcon looks the icon id up in an icon set
 * that the caller passes in.
 */
package com.bralerix.inputmethod.keyboard;

import android.graphics.drawable.Drawable;

import com.bralerix.inputmethod.keyboard.internal.KeyDrawableState;
import com.bralerix.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

/**
 * One key of a keyboard layout: its code, label and place (keyboard coordinates, no padding).
 */
public class Key {
    /** drawable states of a key at rest and pressed, for theme colour lookups */
    public static final int[] EMPTY_STATE = {};
    /**
     * getState returns these very arrays to every key, so a caller that wrote into one would
     * change the state of all keys.
     */
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};

    public static final int CODE_UNSPECIFIED = 0;

    /**
     * The edge values are distinct bits, so they combine in edgeFlags; a key at the top left ends
     * with 1 | 4 = 5.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 4;
    private static final int EDGE_BOTTOM = 8;

    private final int code;
    private final String label;
    private final String hintLabel;
    private final int iconId;
    private final String outputText;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int labelFlags;
    private final int backgroundType;
    private final String[] moreKeys;
    private final int elementId;
    private int edgeFlags;
    /**
     * Stays -1 until setPosition is called; the same holds for the column index and the row key
     * count.
     */
    private int rowIndex = -1;
    private int columnIndex = -1;
    private int rowKeyCount = -1;
    private boolean pressed;

    public Key(KeyboardParams params, String label, String hintLabel, int iconId, int code,
               String outputText, int x, int y, int width, int height, int labelFlags,
               int backgroundType, String[] moreKeys) {
        this.label = label;
        this.hintLabel = hintLabel;
        this.iconId = iconId;
        this.code = code;
        this.outputText = outputText;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.labelFlags = labelFlags;
        this.backgroundType = backgroundType;
        this.moreKeys = moreKeys;
        // A null params gives element id 0.
        this.elementId = params != null ? params.elementId : 0;
    }

    /**
     * An empty key that only takes room (and may draw an icon such as a divider).
     */
    public static class Spacer extends Key {
        public Spacer(KeyboardParams params, int x, int y, int width, int height) {
            // A Spacer keeps only its rectangle: no label, no output text, code CODE_UNSPECIFIED,
            // icon id 0, flags 0, background type 0 and no more keys.
            super(params, null, null, 0, CODE_UNSPECIFIED, null, x, y, width, height, 0, 0, null);
        }
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public String getOutputText() {
        return outputText;
    }

    public int getIconId() {
        return iconId;
    }

    public int getLabelFlags() {
        return labelFlags;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public String[] getMoreKeys() {
        return moreKeys;
    }

    public int getElementId() {
        return elementId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** where drawing starts; keys are drawn over their whole width */
    public int getDrawX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCenterX() {
        // Integer division rounds down: x 10 and width 45 give a centre of 32.
        return x + width / 2;
    }

    public int getCenterY() {
        return y + height / 2;
    }

    public boolean isSpacer() {
        // The check tests the runtime type, so a subclass of Spacer also counts as a spacer.
        return this instanceof Spacer;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public int[] getState() {
        return pressed ? PRESSED_STATE : EMPTY_STATE;
    }

    public boolean contains(int px, int py) {
        // The rectangle is half-open: x 10 and width 40 take px 10 through 49, and px 50 belongs
        // to the next key, so two touching keys never both match one point.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** the icon of the key, from the keyboard's icon set; null when it has none */
    public Drawable getIcon(KeyboardIconsSet iconsSet, int alpha, KeyDrawableState keyDrawableState) {
        // Icon id 0 means the key has no icon; without an icon set the method also returns null
        // and does no lookup.
        if (iconsSet == null || iconId == 0) {
            return null;
        }
        final Drawable icon = iconsSet.getIconDrawable(iconId);
        if (icon != null) {
            // The alpha is set on the drawable that the icon set returns, before it is handed
            // back.
            icon.setAlpha(alpha);
        }
        return icon;
    }

    /**
     * rowKeyCount is the number of keys in the key's row, kept next to its row and column indices.
     */
    public void setPosition(int rowIndex, int columnIndex, int rowKeyCount) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.rowKeyCount = rowKeyCount;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getRowKeyCount() {
        return rowKeyCount;
    }

    public void markAsLeftEdge(KeyboardParams params) {
        // The edge bits are only ever OR'd in, and nothing here clears them, so marking a key
        // twice changes nothing.
        edgeFlags |= EDGE_LEFT;
    }

    public void markAsRightEdge(KeyboardParams params) {
        edgeFlags |= EDGE_RIGHT;
    }

    public void markAsTopEdge(KeyboardParams params) {
        edgeFlags |= EDGE_TOP;
    }

    public void markAsBottomEdge(KeyboardParams params) {
        edgeFlags |= EDGE_BOTTOM;
    }

    public boolean isLeftEdge() {
        return (edgeFlags & EDGE_LEFT) != 0;
    }

    public boolean isRightEdge() {
        return (edgeFlags & EDGE_RIGHT) != 0;
    }

    public boolean isTopEdge() {
        return (edgeFlags & EDGE_TOP) != 0;
    }

    public boolean isBottomEdge() {
        return (edgeFlags & EDGE_BOTTOM) != 0;
    }
}
