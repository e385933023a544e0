// Stand-in for the native-ad SDK's ThreadManager (com.zendanex.adsdk, the part the first commit
// lacks): the main thread's handler and one background handler for the SDK's other work.
package com.zendanex.adsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadManager {

    private static Handler uiHandler;
    private static Handler backHandler;

    public static synchronized Handler getUIHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static synchronized Handler getBackHandler() {
        if (backHandler == null) {
            HandlerThread thread = new HandlerThread("ad-sdk");
            thread.start();
            backHandler = new Handler(thread.getLooper());
        }
        return backHandler;
    }

    public static Handler getNormalHandler() {
        return getBackHandler();
    }

    public static Handler getDataHandler() {
        return getBackHandler();
    }

    public static Handler getKeywordHandler() {
        return getBackHandler();
    }
}
