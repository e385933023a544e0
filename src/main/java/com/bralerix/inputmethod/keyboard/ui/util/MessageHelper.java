/*
 * Static shortcuts for posting android Handler messages. Every overload funnels into sendDelayed
 * with remove set, so posting a code first drops any still-queued message with the same what value
 * instead of queuing a second copy.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.os.Handler;
import android.os.Message;

public class MessageHelper {

    public static void send(Handler handler, int what) {
        sendDelayed(handler, what, 0, 0, null, true, 0);
    }

    public static void sendWithArg1(Handler handler, int what, int arg1) {
        sendDelayed(handler, what, arg1, 0, null, true, 0);
    }

    public static void sendDelayed(Handler handler, int what, int arg1, int arg2, Object obj,
                                   boolean remove, int delayInMillis) {
        if (remove)
            handler.removeMessages(what);
        // obtainMessage takes a Message from the shared pool already targeted at this handler; a
        // delay of 0 still delivers on a later loop turn, never inside this call.
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayInMillis);
    }

    public static void sendWithArgObj(Handler handler, int what, int arg1, Object obj) {
        sendDelayed(handler, what, arg1, 0, obj, true, 0);
    }

    public static void sendWithObj(Handler handler, int what, Object obj) {
        sendDelayed(handler, what, 0, 0, obj, true, 0);
    }

    public static void sendWithObjDelay(Handler handler, int what, Object obj, int delay) {
        sendDelayed(handler, what, 0, 0, obj, true, delay);
    }

    /**
     * Each call removes the pending copy and re-posts 20 ms out, so calls made 10 ms apart keep
     * pushing delivery back and a single message arrives 20 ms after the last call.
     */
    public static void sendShortDelayed(Handler handler, int what) {
        sendDelayed(handler, what, 0, 0, null, true, 20);
    }

    public static void sendShortDelayedWithObj(Handler handler, int what, int arg1, Object obj) {
        sendDelayed(handler, what, arg1, 0, obj, true, 20);
    }
}
