package com.bralerix.inputmethod.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;

import com.bralerix.inputmethod.keyboard.ui.module.handler.ActionHandler;
import com.bralerix.inputmethod.keyboard.ui.module.handler.KeyDrawHandler;
import com.bralerix.inputmethod.keyboard.ui.module.handler.PreviewHandler;

/**
 * Follows one pointer (finger) over the keyboard view: presses the key under it, shows its
 * preview, repeats the delete key while held, and types the key's code on release.
 */
public class KeyboardState {
    /** the delete key, which repeats while held */
    private static final int CODE_DELETE = -5;
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;
    /** index of the key hysteresis distance in the MainKeyboardView attributes */
    private static final int ATTR_KEY_HYSTERESIS_DISTANCE = 7;
    private static final float DEFAULT_HYSTERESIS_DP = 8f;

    /**
     * Set when the suggestion strip was laid out again: the next key press shows no preview over
     * it (the flag is cleared by that press).
     */
    public static boolean suppressUpdates;

    private static float keyHysteresisDistance;
    private static float density = 1f;
    /** the number of pointers with a key down */
    private static int pendingCount;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final int pointerId;
    private PreviewHandler previewHandler;
    private KeyDrawHandler keyDrawHandler;
    private ActionListener actionListener = ActionListener.EMPTY_LISTENER;
    private KeyDetector keyDetector;
    private Key currentKey;
    private int lastX;
    private int lastY;
    private int repeatCount;
    private boolean slidOff;

    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            if (currentKey != null) {
                repeatCount++;
                actionListener.onCodeInput(currentKey.getCode(), currentKey, repeatCount, pendingCount <= 1);
                actionListener.onCodePosition(currentKey.getCode(), lastX, lastY, true);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public KeyboardState(int pointerId) {
        this.pointerId = pointerId;
    }

    public static void setResources(Resources resources) {
        density = resources.getDisplayMetrics().density;
    }

    public static void applyAttributes(TypedArray mainKeyboardViewAttrs) {
        keyHysteresisDistance = mainKeyboardViewAttrs.getDimension(ATTR_KEY_HYSTERESIS_DISTANCE,
                DEFAULT_HYSTERESIS_DP * density);
    }

    /** whether a finger is still down on a key of the keyboard */
    public static boolean hasPendingState() {
        return pendingCount > 0;
    }

    public void setPreviewHandler(PreviewHandler previewHandler) {
        this.previewHandler = previewHandler;
    }

    public void setKeyDrawHandler(KeyDrawHandler keyDrawHandler) {
        this.keyDrawHandler = keyDrawHandler;
    }

    public void setActionListener(ActionHandler actionListener) {
        this.actionListener = actionListener != null ? actionListener : ActionListener.EMPTY_LISTENER;
    }

    public void setKeyDetector(KeyDetector keyDetector) {
        this.keyDetector = keyDetector;
    }

    public int getPointerId() {
        return pointerId;
    }

    /** the key under the finger, null when none */
    public Key getKey() {
        return currentKey;
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    /** A finger went down at a view point. */
    public void onDownEvent(int x, int y) {
        lastX = x;
        lastY = y;
        slidOff = false;
        repeatCount = 0;
        if (keyDetector == null) {
            return;
        }
        final Key key = keyDetector.detectHitKey(x, y);
        if (key != null) {
            pendingCount++;
            final boolean showPreview = !suppressUpdates;
            suppressUpdates = false;
            pressKey(key, showPreview);
            if (key.getCode() == CODE_DELETE) {
                handler.postDelayed(repeatKey, REPEAT_START_DELAY);
            }
        }
    }

    /** The finger moved: the key under it follows, once it is past the hysteresis distance. */
    public void onMoveEvent(int x, int y) {
        lastX = x;
        lastY = y;
        if (keyDetector == null || currentKey == null) {
            return;
        }
        if (keyDetector.isOnKey(currentKey, x, y, keyHysteresisDistance)) {
            return;
        }
        final Key key = keyDetector.detectHitKey(x, y);
        handler.removeCallbacks(repeatKey);
        releaseKey();
        slidOff = true;
        repeatCount = 0;
        if (key != null) {
            pressKey(key, true);
        } else {
            pendingCount = Math.max(0, pendingCount - 1);
        }
    }

    /** The finger went up: the key under it types its code, unless it already repeated. */
    public void onUpEvent(int x, int y) {
        lastX = x;
        lastY = y;
        handler.removeCallbacks(repeatKey);
        final Key key = currentKey;
        if (key == null) {
            return;
        }
        releaseKey();
        pendingCount = Math.max(0, pendingCount - 1);
        final int code = key.getCode();
        if (repeatCount == 0) {
            if (key.getOutputText() != null) {
                actionListener.onTextInput(key.getOutputText());
            } else if (code != Key.CODE_UNSPECIFIED) {
                actionListener.onCodeInput(code, key, 0, pendingCount == 0);
                actionListener.onCodePosition(code, keyDetector.getTouchX(x), keyDetector.getTouchY(y), false);
            }
        }
        actionListener.onCodeFlag(code, slidOff);
    }

    /** The touch was taken away (e.g. by a popup): nothing is typed. */
    public void onCancelEvent() {
        handler.removeCallbacks(repeatKey);
        if (currentKey != null) {
            releaseKey();
            pendingCount = Math.max(0, pendingCount - 1);
        }
    }

    private void pressKey(Key key, boolean showPreview) {
        currentKey = key;
        key.setPressed(true);
        if (keyDrawHandler != null) {
            keyDrawHandler.invalidateKey(key);
        }
        if (showPreview && previewHandler != null && !key.isSpacer()) {
            previewHandler.show(this);
        }
    }

    private void releaseKey() {
        final Key key = currentKey;
        currentKey = null;
        key.setPressed(false);
        if (keyDrawHandler != null) {
            keyDrawHandler.invalidateKey(key);
        }
        if (previewHandler != null) {
            previewHandler.dismiss();
        }
    }
}
