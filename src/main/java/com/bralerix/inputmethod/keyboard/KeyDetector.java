package com.bralerix.inputmethod.keyboard;

/**
 * Finds the key under a touch point of the keyboard view, and maps codes of the keyboard.
 */
public class KeyDetector {
    /** how far (px) a finger may move off its key and still be on it */
    private final float keyHysteresisDistance;
    /** the gap between rows (px); a touch in it goes to the key above or below */
    private final float keyVerticalGap;
    private KeyboardLayout keyboard;
    private int correctionX;
    private int correctionY;

    public KeyDetector(float keyHysteresisDistance, float keyVerticalGap) {
        this.keyHysteresisDistance = keyHysteresisDistance;
        this.keyVerticalGap = keyVerticalGap;
    }

    /**
     * @param xOffset added to view x to get keyboard x (minus the left padding)
     * @param yOffset added to view y to get keyboard y (minus the top padding, plus the offset)
     */
    public void setKeyboard(KeyboardLayout keyboard, float xOffset, float yOffset) {
        this.keyboard = keyboard;
        correctionX = (int) xOffset;
        correctionY = (int) yOffset;
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public int getTouchX(int x) {
        return x + correctionX;
    }

    public int getTouchY(int y) {
        return y + correctionY;
    }

    /**
     * The key at a view point: the key containing it, else the nearest key within half the row
     * gap vertically (touches between rows); null off the keyboard.
     */
    public Key detectHitKey(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        Key hit = keyboard.getKeyAt(touchX, touchY);
        if (hit != null) {
            return hit;
        }
        final float slop = keyVerticalGap / 2;
        for (Key key : keyboard.getKeys()) {
            if (!key.isSpacer() && touchX >= key.getX() && touchX < key.getX() + key.getWidth()
                    && touchY >= key.getY() - slop && touchY < key.getY() + key.getHeight() + slop) {
                return key;
            }
        }
        return null;
    }

    /**
     * Whether a point (view coordinates) is still on the key, or within the larger of the given
     * and the keyboard's hysteresis distance of it.
     */
    public boolean isOnKey(Key key, int x, int y, float hysteresisDistance) {
        if (key == null) {
            return false;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        final float dx = touchX < key.getX() ? key.getX() - touchX
                : Math.max(0, touchX - (key.getX() + key.getWidth() - 1));
        final float dy = touchY < key.getY() ? key.getY() - touchY
                : Math.max(0, touchY - (key.getY() + key.getHeight() - 1));
        final float distance = Math.max(hysteresisDistance, keyHysteresisDistance);
        return dx * dx + dy * dy <= distance * distance;
    }

    /**
     * The code a key types on this keyboard: the code itself when a key has it, else the code
     * of its other case (a letter code typed on a keyboard in the other case), else the code.
     */
    public int remapKey(int code) {
        if (keyboard == null || keyboard.getKey(code) != null) {
            return code;
        }
        final int other = Character.isUpperCase(code) ? Character.toLowerCase(code) : Character.toUpperCase(code);
        return keyboard.getKey(other) != null ? other : code;
    }

    /**
     * The code a key holds as its first more key (e.g. the digit over a letter), or the code
     * itself when the key has none.
     */
    public int remapKeySecondary(int code) {
        if (keyboard == null) {
            return code;
        }
        final Key key = keyboard.getKey(remapKey(code));
        if (key == null || key.getMoreKeys() == null || key.getMoreKeys().length == 0) {
            return code;
        }
        final String spec = com.bralerix.inputmethod.keyboard.internal.KeySpecParser.getOutputText(key.getMoreKeys()[0]);
        return spec == null || spec.isEmpty() ? code : spec.codePointAt(0);
    }
}
