// Stand-in for the Pluto ad SDK's AdTracker (com.kika.pluto, not served here): a tracked click
// goes on to the caller's listener; an open is only logged.
package com.kika.pluto.ads;

import android.util.Log;

import com.zendanex.adsdk.nativeads.NativeAdCallbacks;

public class AdTracker {

    private static final String TAG = "AdTracker";

    public static void trackClick(NativeAdCallbacks.AdActionListener listener, String message) {
        Log.d(TAG, "click: " + message);
        if (listener != null) {
            listener.onClicked(message);
        }
    }

    public static void trackOpen(NativeAdCallbacks.AdActionListener listener, String message) {
        Log.d(TAG, "open: " + message);
    }
}
