// Stand-in for the Pluto ad SDK's PlutoTracker (com.kika.pluto, not served here), the one entry
// that the code imports from the sdk, core, loader and controller packages: start-up, the load of
// one native ad, and the registration of the view that shows it. A load gives one placeholder ad
// (title, body, call-to-action text; no images) to the caller's listener on the main thread, or
// fails with the code given to setLoadError.
package com.kika.pluto.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kika.pluto.ads.AdTracker;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;
import com.zendanex.adsdk.nativeads.NativeAdSource;

import java.util.HashMap;

public class PlutoTracker {

    private static volatile Context context;
    private static volatile boolean debugMode;
    private static volatile int loadError = -1;

    public static void init(Context context) {
        PlutoTracker.context = context;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** From now on loads fail with errorCode; a negative code makes them succeed again. */
    public static void setLoadError(int errorCode) {
        loadError = errorCode;
    }

    public static void load(NativeAdSource source, NativeAdCallbacks.SingleAdListener listener) {
        deliver(source.getItem(), listener);
    }

    /** A tap on the view is the ad's click. */
    public static void track(final NativeAdInfo ad, View view, final NativeAdCallbacks.AdActionListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTracker.trackClick(listener, ad.getAdId());
            }
        });
    }

    /** Gives the placeholder ad for item, or the failure, to listener on the main thread. */
    public static void deliver(final NativeAdSource.NativeAdItem item, final NativeAdCallbacks.SingleAdListener listener) {
        final int error = loadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    listener.onFailure("no ad", error);
                    return;
                }
                // The ad's fields are read as: shareUrl the title, iconUrl the body, description
                // the call to action, title the click URL.
                NativeAdInfo ad = new NativeAdInfo();
                ad.setAdId(item.getOid());
                ad.setSlotId(item.getOid());
                ad.setShareUrl("Placeholder ad");
                ad.setIconUrl("Placeholder ad body");
                ad.setDescription("Open");
                ad.setTitle("");
                ad.setHeaderMap(new HashMap<String, String>());
                ad.setClickParams(new HashMap<String, String>());
                listener.onSuccess(ad);
            }
        });
    }
}
