/*
 * Draws a keyboard layout and routes its touch tracking through a set of handler objects. Below
 * Android O, keys are drawn into an offscreen bitmap that is copied to the screen; on O and later,
 * every key is drawn straight onto the view's canvas on each draw. Dirty keys collected by
 * invalidateKey narrow the buffered redraw, while invalidateAllKeys and setKeyboard force a full
 * one. One KeyboardState per pointer id is created on demand, and each is wired to the shared
 * preview, key-draw and action handlers and to the shared KeyDetector. setKeyboard must run before
 * the view can measure, draw or detect keys for a layout.
 */
package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.android.inputmethod.latin.EmojiKeyNames;
import com.android.inputmethod.latin.LatencyRecorder;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyDetector;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.KeyboardState;
import com.bralerix.inputmethod.keyboard.MoreKeysKeyboardView;
import com.bralerix.inputmethod.keyboard.internal.KeyParams;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.module.handler.ActionHandler;
import com.bralerix.inputmethod.keyboard.ui.module.handler.GestureHandler;
import com.bralerix.inputmethod.keyboard.ui.module.handler.KeyDrawHandler;
import com.bralerix.inputmethod.keyboard.ui.module.handler.KeyEventHandler;
import com.bralerix.inputmethod.keyboard.ui.module.handler.PreviewHandler;
import com.bralerix.inputmethod.keyboard.ui.support.KeyDrawer;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.Font;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyboardView extends View {

    protected KeyboardLayout keyboard;

    // Drawing
    /**
     * Whether the keyboard bitmap needs to be redrawn before it's blitted.
     * */
    private boolean needsFullRedraw;
    /**
     * Backing bitmap for the buffered path; it is reallocated whenever its size differs from the
     * view's and is recycled in releaseBuffer.
     */
    private Bitmap offscreenBitmap;
    /**
     * Keys waiting to be redrawn on the buffered path; drawKeys clears it after every pass.
     */
    private HashSet<Key> dirtyKeys;
    /**
     * Scratch rectangle and region reused by drawKeys so computing the clip area allocates nothing
     * per frame.
     */
    private Rect dirtyRect;
    private Region dirtyRegion;
    /**
     * Draws into offscreenBitmap once setBitmap has attached it.
     */
    private Canvas bufferCanvas;
    protected float verticalOffset;
    protected KeyStyle keyStyle;

    // Touch events
    private final SparseArray<KeyboardState> pointerTrackers = new SparseArray<>();
    protected KeyParams keyParams = new KeyParams();

    private KeyDetector keyDetector;
    protected KeyDrawer keyDrawer;

    private GestureHandler gestureHandler;
    private PreviewHandler previewHandler;
    private KeyDrawHandler keyDrawHandler;
    private KeyEventHandler keyEventHandler;
    private EntryHolder touchDispatcher;
    private ActionHandler actionHandler;

    private boolean shouldDraw = true;

    public KeyboardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.keyboardViewStyle);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // keyDrawer is initialised before the attributes are read, and loadAttributes builds
        // keyDetector before initHandlers runs, so both exist before any tracker is created.
        dirtyKeys = CollectionUtils.newHashSet();
        dirtyRect = new Rect();
        dirtyRegion = new Region();
        bufferCanvas = new Canvas();
        keyDrawer = new KeyDrawer();
        keyDrawer.init(this, attrs);

        loadAttributes(attrs, defStyle);
        initHandlers(attrs);
    }

    /**
     * Returns 0 when nothing was allocated (the view has zero size or the bitmap already matches),
     * 1 when the old bitmap was released but the new allocation failed, and 2 when a new bitmap of
     * the view's size was created.
     */
    private int prepareBuffer() {
        int bufferResult = 0;
        // A zero width or height would make Bitmap.createBitmap throw, so allocation is skipped.
        if (getWidth() == 0 || getHeight() == 0) return bufferResult;
        if (offscreenBitmap == null || offscreenBitmap.getWidth() != getWidth()
                || offscreenBitmap.getHeight() != getHeight()) {
            releaseBuffer();
            bufferResult = 1;
            try {
                // Need to set bufferResult to 2 after offscreenBitmap
                // is successfully allocated.
                offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                        Bitmap.Config.ARGB_8888);
                bufferResult = 2;
            } catch (Throwable ignore) {
                // OutOfMemoryError can be thrown while allocating a bitmap.
            }
        }
        return bufferResult;
    }

    private void drawWithBuffer(Canvas canvas) {
        int bufferResult = 0;
        // Draw keys in background.
        if (needsFullRedraw || !dirtyKeys.isEmpty() || offscreenBitmap == null) {
            bufferResult = prepareBuffer();
            if (bufferResult == 2 && offscreenBitmap != null) {
                // A freshly allocated bitmap is empty, so every key has to be drawn into it, not
                // just the dirty ones.
                needsFullRedraw = true;
                bufferCanvas.setBitmap(offscreenBitmap);
            }
            if (bufferResult != 1) {
                drawKeys(bufferCanvas, false);
            } else {
                drawKeys(canvas, true);
            }
        }

        // Blit the buffer onto the canvas.
        if (bufferResult != 1 && offscreenBitmap != null) {
            canvas.drawBitmap(offscreenBitmap, 0, 0, null);
        }
    }

    /**
     * With clipKeys true every key is drawn and the canvas is neither clipped nor cleared; with
     * false, drawing is clipped to the dirty area, which is cleared and repainted with the view
     * background first.
     */
    private void drawKeys(final Canvas canvas, final boolean clipKeys) {
        if (keyboard == null) {
            return;
        }
        // Calculate clip region and set.
        if (needsFullRedraw || dirtyKeys.isEmpty() || clipKeys) {
            dirtyRegion.set(0, 0, getWidth(), getHeight());
        } else {
            // TODO: Confirm if it's really required to compute clip region.
            dirtyRegion.setEmpty();
            for (final Key key : dirtyKeys) {
                // Sanity check, avoid drawing keys belonging to obsolete keyboard.
                if (keyboard.hasKey(key)) {
                    // Padding shifts each key's rectangle into view coordinates; for example, a
                    // key at (10, 20), 50 by 40, with left padding 4 and top padding 6 adds (14,
                    // 26)–(64, 66) to the region.
                    final int x = key.getX() + getPaddingLeft();
                    final int y = key.getY() + getPaddingTop();
                    dirtyRect.set(x, y, x + key.getWidth(), y + key.getHeight());
                    dirtyRegion.union(dirtyRect);
                }
            }
        }
        if (!clipKeys) {
            canvas.clipRegion(dirtyRegion, Region.Op.REPLACE);
            // Clear background of key, I'm not sure why this is required after clipRegion() was
            // called. But clear background looks fine.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            final Drawable background = getBackground();
            if (background != null) {
                background.draw(canvas);
            }
        }

        // Positions of the theme's extra keys; a layout key whose x and y equal one of them is
        // skipped here, because Pair compares the boxed coordinates by value.
        List<Pair> mOverriddenKeys = new ArrayList<>();
        KeyboardTheme keyboardTheme = ThemeManager.getInstance().getCurrentTheme();
        if (keyboardTheme != null) {
            Set<Key> overriddenKeys = keyboardTheme.getExtraKeys();
            if (overriddenKeys != null) {
                for (Key key : overriddenKeys) {
                    mOverriddenKeys.add(new Pair(key.getX(), key.getY()));
                }
            }
        }

        // Draw all of the keys.
        if (needsFullRedraw || dirtyKeys.isEmpty() || clipKeys) {
            for (final Key key : keyboard.getKeys()) {
                if (!mOverriddenKeys.contains(new Pair(key.getX(), key.getY()))) {
                    drawKey(key, canvas);
                }
            }
        } else {
            for (final Key key : dirtyKeys) {
                if (keyboard.hasKey(key) && !mOverriddenKeys.contains(new Pair(key.getX(), key.getY())))
                    drawKey(key, canvas);
            }
        }

        // The keyboard-level drawing is left out for the more-keys popup view.
        if (!(this instanceof MoreKeysKeyboardView)) {
            keyDrawer.drawKeyboard(keyboard, canvas);
        }

        // Resetting both flags after the pass lets later invalidateKey calls collect dirty keys
        // again.
        dirtyKeys.clear();
        needsFullRedraw = false;
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final Context context = getContext();
        // Each TypedArray is recycled once its values are read.
        final TypedArray aiKey = context.obtainStyledAttributes(
                attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        keyStyle = KeyStyle.fromAttributes(aiKey);
        if (Font.isSupport()) {
            // The font type overrides the one read from the style only when Font reports support.
            keyStyle.setFontType(Font.getInstance().getFontType(getContext()));
        }
        aiKey.recycle();

        final TypedArray aiMainKeyboardView = context.obtainStyledAttributes(
                attrs, R.styleable.MainKeyboardView, R.attr.mainKeyboardViewStyle,
                R.style.MainKeyboardView);
        final float keyHysteresisDistance = aiMainKeyboardView.getDimension(7, 0.0f);
        final float keyVerticalGap = aiMainKeyboardView.getDimension(8, 0.0f);
        keyDetector = new KeyDetector(keyHysteresisDistance, keyVerticalGap);
        // Resources are handed to KeyboardState before the attributes are applied to it.
        KeyboardState.setResources(getResources());
        KeyboardState.applyAttributes(aiMainKeyboardView);
        aiMainKeyboardView.recycle();

        final TypedArray aiKeyboardView = context.obtainStyledAttributes(
                attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        verticalOffset = aiKeyboardView.getDimension(16, 0.0f);
        aiKeyboardView.recycle();
    }

    private void releaseBuffer() {
        // The canvas is detached before the bitmap is recycled, so bufferCanvas never holds a
        // recycled bitmap.
        bufferCanvas.setBitmap(null);
        bufferCanvas.setMatrix(null);
        if (offscreenBitmap != null) {
            offscreenBitmap.recycle();
            offscreenBitmap = null;
        }
    }

    // Draw key background and key label
    private void drawKey(final Key key, final Canvas canvas) {
        // The key is drawn at its origin after translating, and the translation is undone at the
        // end instead of using save and restore.
        final int x = key.getDrawX() + getPaddingLeft();
        final int y = key.getY() + getPaddingTop();
        canvas.translate(x, y);
        KeyParams keyDrawParams = keyParams;
        if (key.getMoreKeys() != null) {
            // The extra label height is the gap between row pitch and row height; for example,
            // pitch 60 and height 54 give 6.
            int mPreviewLabelExtraHeight = keyboard.rowPitch - keyboard.rowHeight;
            keyDrawParams = keyDrawParams.forMoreKeys(mPreviewLabelExtraHeight, key.getMoreKeys(), keyboard);
        }

        if (!key.isSpacer()) {
            // This path passes -1 to the drawer where drawKeyWithTheme passes the theme's alpha.
            keyDrawer.drawKeyBackground(key, canvas, -1);
        }
        keyDrawer.drawKeyLabel(keyboard, key, canvas, keyDrawParams, -1);

        canvas.translate(-x, -y);
    }

    /**
     * The five handlers are registered on the EntryHolder in a fixed order and init runs once
     * after the last one; obtainPointerTracker relies on these handler fields being set.
     */
    protected void initHandlers(final AttributeSet attrs) {
        gestureHandler = new GestureHandler();
        previewHandler = new PreviewHandler();
        keyDrawHandler = new KeyDrawHandler();
        keyEventHandler = new KeyEventHandler();
        actionHandler = new ActionHandler();
        touchDispatcher = new EntryHolder(this);
        touchDispatcher.register(gestureHandler)
                .register(previewHandler)
                .register(keyDrawHandler)
                .register(keyEventHandler)
                .register(actionHandler)
                .init(attrs);
    }

    /**
     * Works like drawKey but applies the current theme's offset, alpha, rotation and scale for the
     * key; when no theme is set, the defaults leave the key unmoved and fully opaque.
     */
    public void drawKeyWithTheme(final Key key, final Canvas canvas) {
        final int x = key.getDrawX() + getPaddingLeft();
        final int y = key.getY() + getPaddingTop();
        float offsetX = 0f, offsetY = 0f, scaleX = 1f, scaleY = 1f, rotation = 0f;
        float pivotX = 0.5f, pivotY = 0.5f;
        int alpha = 0xff;
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            offsetX = theme.getOffsetX(key);
            offsetY = theme.getOffsetY(key);
            alpha = theme.getAlpha(key);
            scaleX = theme.getScaleX(key);
            scaleY = theme.getScaleY(key);
            rotation = theme.getRotation(key);
            pivotX = theme.getPivotX(key);
            pivotY = theme.getPivotY(key);
        }
        // save and restore undo the translate, rotate and scale together, so the caller's canvas
        // is unchanged afterwards.
        canvas.save();
        canvas.translate(x + offsetX, y + offsetY);
        // Floats are compared exactly, so the rotate and scale calls are skipped only for exactly
        // 0 and exactly 1. The pivot is a fraction of the key's width and height. For example,
        // width 100 with pivotX 0.5 gives 50.
        if (Float.compare(rotation, 0f) != 0) {
            canvas.rotate(rotation, key.getWidth() * pivotX, key.getHeight() * pivotY);
        }
        if (Float.compare(scaleX, 1f) != 0 || Float.compare(scaleY, 1f) != 0) {
            canvas.scale(scaleX, scaleY, pivotX * key.getWidth(), pivotY * key.getHeight());
        }

        KeyParams keyDrawParams = keyParams;
        if (key.getMoreKeys() != null) {
            int mPreviewLabelExtraHeight = keyboard.rowPitch - keyboard.rowHeight;
            keyDrawParams = keyDrawParams.forMoreKeys(mPreviewLabelExtraHeight, key.getMoreKeys(), keyboard);
        }

        if (!key.isSpacer()) {
            keyDrawer.drawKeyBackground(key, canvas, alpha);
        }
        keyDrawer.drawKeyLabel(keyboard, key, canvas, keyDrawParams, alpha);
        canvas.restore();
    }

    public void showPreviewFor(final KeyboardState tracker) {
        previewHandler.show(tracker);
    }

    public void showPreviewText(String text, int widthRatio, int x, int y, int upperMode, int displayMode) {
        previewHandler.showText(null, text, widthRatio, x, y, upperMode, displayMode);
    }

    /**
     * Set the pressed state of the shift key and redraw it.
     *
     * @param isShifted - indicate shift state.
     */
    public void setShiftState(final boolean isShifted) {
        if (keyboard == null) {
            return;
        }
        // When the layout has no key for this code, nothing changes.
        final Key shiftKey = keyboard.getKey(-7);
        if (shiftKey != null) {
            shiftKey.setPressed(isShifted);
            invalidateKey(shiftKey);
        }
    }

    public void updateKeyState(boolean isPressed, boolean isVisible) {
        keyDrawer.updateState(this, isPressed, isVisible);
    }

    /**
     * Invalidates a key with the knowledge of the key's device independent
     * pixel rectangle.
     *
     * @param key The key to invalidate.
     */
    public void invalidateKey(final Key key) {
        // A full redraw is already pending and covers every key, so the key is not added to the
        // dirty set.
        if (needsFullRedraw) {
            // Draw request before the key drawn. Ignored.
            return;
        }
        if (key == null) {
            return;
        }

        dirtyKeys.add(key);
        final int x = key.getX() + getPaddingLeft();
        final int y = key.getY() + getPaddingTop();
        // Only the key's rectangle in view coordinates is invalidated, so the next onDraw redraws
        // a small area.
        invalidate(x, y, x + key.getWidth(), y + key.getHeight());
    }

    public void dismissPreview() {
        if (previewHandler != null) {
            previewHandler.dismiss();
        }
    }

    /**
     * Returns the tracker for the pointer id, creating it on first use.
     */
    public KeyboardState obtainPointerTracker(final int pointerId) {
        // A tracker made here gets the current handlers and detector; setKeyboard later hands the
        // detector to every tracker that already exists.
        KeyboardState tracker = pointerTrackers.get(pointerId);
        if (tracker == null) {
            tracker = new KeyboardState(pointerId);
            tracker.setPreviewHandler(previewHandler);
            tracker.setKeyDrawHandler(keyDrawHandler);
            tracker.setActionListener(actionHandler);
            tracker.setKeyDetector(keyDetector);
            pointerTrackers.put(pointerId, tracker);
        }
        return tracker;
    }

    public boolean isPreviewShowing() {
        return previewHandler.isShowing();
    }

    public int remapKeyCode(int keyCode) {
        // Codes that EmojiKeyNames.isNonNegative rejects are returned unchanged, without going
        // through the detector.
        if (EmojiKeyNames.isNonNegative(keyCode)) {
            return keyDetector.remapKey(keyCode);
        }
        return keyCode;
    }

    public boolean hasActivePreview() {
        // True while a preview is on screen or while KeyboardState reports a pending state.
        return previewHandler.isShowing() || KeyboardState.hasPendingState();
    }

    public int mapKeyCodeSecondary(int keyCode) {
        if (EmojiKeyNames.isNonNegative(keyCode)) {
            return keyDetector.remapKeySecondary(keyCode);
        }
        return keyCode;
    }

    public void invalidateAllKeys() {
        // Clearing the dirty set makes drawKeys take its full-redraw branch, and the flag makes
        // invalidateKey ignore keys until that redraw has run.
        dirtyKeys.clear();
        needsFullRedraw = true;
        invalidate();
    }

    public ActionListener getActionListener() {
        return actionHandler;
    }

    public KeyDetector getKeyDetector() {
        return keyDetector;
    }

    public KeyParams getKeyParams() {
        return keyParams;
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public SparseArray<KeyboardState> getPointerTracker() {
        return pointerTrackers;
    }

    /**
     * Maps the layout's shift mode to another code: 1 gives 1, 2 gives 5, 3 and 4 give 3, and any
     * other value, or no keyboard, gives 0.
     */
    public int getShiftMode() {
        int shiftStateForGesture = 0;
        if (keyboard != null) {
            switch (keyboard.state.shiftMode) {
                case 1:
                    shiftStateForGesture = 1;
                    break;
                case 2:
                    shiftStateForGesture = 5;
                    break;
                case 3:
                case 4:
                    shiftStateForGesture = 3;
                    break;
                default:
                    break;
            }
        }
        return shiftStateForGesture;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Handlers and the offscreen bitmap are released when the view leaves its window; a later
        // buffered draw allocates a new bitmap through prepareBuffer.
        if (touchDispatcher != null) {
            touchDispatcher.release();
        }
        releaseBuffer();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final long startTimeNanos = SystemClock.elapsedRealtime();

        // Below Android O the buffered path with dirty-key clipping is used; otherwise every key
        // is redrawn in full on each draw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            drawWithBuffer(canvas);
        } else {
            drawKeys(canvas, true);
        }

        LatencyRecorder.recordTypingLatency(startTimeNanos);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (previewHandler != null) {
            previewHandler.relayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a layout the default measurement applies; with one, the size is the layout's
        // size plus padding, so width 360 with 8 pixels of padding on each side measures 376.
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(keyboard.width + getPaddingLeft() + getPaddingRight(),
                    keyboard.height + getPaddingTop() + getPaddingBottom());
        }
    }

    /**
     * keyboard must not be null, since its row pitch is read right after the detector is updated.
     */
    public void setKeyboard(final KeyboardLayout keyboard) {
        // The negative padding offsets, plus verticalOffset on the vertical axis, move view-space
        // touch points into the layout's coordinate space before keys are looked up.
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop() + verticalOffset);
        for (int i = 0; i < pointerTrackers.size(); i++) {
            pointerTrackers.valueAt(i).setKeyDetector(keyDetector);
        }
        int mPreviewLabelExtraHeight = keyboard.rowPitch - keyboard.rowHeight;
        this.keyboard = keyboard;
        // The parameters are filled from the view's style first and then from the layout's key
        // parameters, in that order, after which alpha is reset to 255.
        keyParams.init(mPreviewLabelExtraHeight, keyStyle, this.keyboard);
        keyParams.init(mPreviewLabelExtraHeight, keyboard.keyLayoutParams, this.keyboard);
        keyParams.alpha = 255;
        // The new layout needs a full redraw, and a new layout pass because onMeasure depends on
        // the layout's size.
        invalidateAllKeys();
        requestLayout();
    }
}
