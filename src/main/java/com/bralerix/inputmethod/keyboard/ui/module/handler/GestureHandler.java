/*
 * bind makes this object the view's touch listener and sets it again on each attach; release
 * removes it. onTouch expects the view to be a KeyboardView that has a keyboard. A move goes to
 * every pointer's tracker, a down or up only to the pointer that changed, and a cancel to every
 * pointer. Returning true for these events keeps the view's own onTouchEvent from running.
 */
package com.bralerix.inputmethod.keyboard.ui.module.handler;

import android.view.MotionEvent;
import android.view.View;

import com.bralerix.inputmethod.keyboard.KeyboardState;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Takes the touches of the keyboard view and hands each pointer's down, move, up and cancel to
 * that pointer's tracker.
 */
public class GestureHandler extends BaseItemView implements View.OnTouchListener {

    /**
     * The view releases its handlers when it is detached; touches are taken again once it is
     * attached anew.
     */
    @Override
    protected void bind(Object attrs) {
        itemView.setOnTouchListener(this);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // This puts the same handler back after a detach has cleared the view's listeners.
                v.setOnTouchListener(GestureHandler.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The view's own detach releases the handlers.
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardView keyboardView = (KeyboardView) v;
        if (keyboardView.getKeyboard() == null) {
            // With no keyboard, the event is left unconsumed and no tracker is created or fed.
            return false;
        }
        int action = event.getActionMasked();
        // One move event carries the positions of all pointers, so every tracker is updated, not
        // only the one at the action index.
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                keyboardView.obtainPointerTracker(event.getPointerId(i))
                        .onMoveEvent((int) event.getX(i), (int) event.getY(i));
            }
            return true;
        }
        // For a down or up, the action index names the pointer that changed. For example, with two
        // fingers down, lifting the second gives ACTION_POINTER_UP at its index, so only that
        // tracker gets onUpEvent.
        int index = event.getActionIndex();
        KeyboardState tracker = keyboardView.obtainPointerTracker(event.getPointerId(index));
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                tracker.onDownEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                tracker.onUpEvent(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // A cancel ends the whole gesture, so every pointer in the event is cancelled.
                    keyboardView.obtainPointerTracker(event.getPointerId(i)).onCancelEvent();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void release() {
        itemView.setOnTouchListener(null);
    }
}
