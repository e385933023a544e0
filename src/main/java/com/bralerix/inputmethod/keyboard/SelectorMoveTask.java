/*
 * Repeats a D-pad arrow key press on the main handler for as long as a direction is set.
 * setDirection posts the task once, and each run sends the key and reposts itself after 200 ms for
 * left and right or 300 ms for up and down. Setting the direction to null stops the loop at the
 * next run. The first key is sent only after the first delay.
 */
package com.bralerix.inputmethod.keyboard;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.InputLogic;

public class SelectorMoveTask implements Runnable {

    private Handler handler = AppHelper.getMainHandler2();

    public enum Dir {
        top,
        bottom,
        left,
        right;
    }

    /**
     * A null direction means stop: the next run clears scheduled and does not repost.
     */
    Dir direction = null;
    long delayMillis = 200;

    /**
     * Guards against posting the task twice when setDirection is called repeatedly.
     */
    private boolean scheduled = false;

    private void sendCurrentDirection() {
        if(direction != null){
            sendArrowKey(direction);
        }
    }

    private InputConnection getInputConnection() {
        return LatinIME.getInstance().getCurrentInputConnection();
    }

    private void sendArrowKey(Dir direction) {
        if (getInputConnection() != null && direction != null) {
            if (direction == Dir.top) {
                InputLogic.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
            } else if (direction == Dir.bottom) {
                InputLogic.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (direction == Dir.left) {
                InputLogic.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
            } else if (direction == Dir.right) {
                InputLogic.getInstance().sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
    }

    public void setDirection(Dir dir) {

        // The delay is reset only when the direction changes, so repeating the same direction
        // keeps the current delay.
        if(direction != dir){
            direction = dir;
            //reset time
            if (this.direction == Dir.right || this.direction == Dir.left) {
                delayMillis = 200;
            } else if (this.direction == Dir.top || this.direction == Dir.bottom) {
                delayMillis = 300;
            }
        }

        if (direction != null && !scheduled) {
            scheduled = true;
            handler.postDelayed(this, delayMillis);
        }
    }

    @Override
    public void run() {
        // Removes any pending copy before reposting, so at most one run is queued.
        handler.removeCallbacks(this);
        if(direction == null){
            // Cleared so the next non-null setDirection posts the task again.
            scheduled = false;
            return;
        }
        sendCurrentDirection();
        scheduled = true;
        handler.postDelayed(this,delayMillis);
    }
}
