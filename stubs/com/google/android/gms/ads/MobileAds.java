// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here): SDK start-up,
// and the switch that makes every stand-in ad load succeed with one placeholder ad or fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    private static volatile int loadError = -1;

    /** Nothing to start: the stand-in ads need no app id. */
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * From now on every load of AdLoader, AdView and InterstitialAd fails with errorCode (e.g.
     * AdRequest.ERROR_CODE_NO_FILL); a negative code makes them load the placeholder ad again.
     */
    public static void setLoadError(int errorCode) {
        loadError = errorCode;
    }

    static int getLoadError() {
        return loadError;
    }

    /** Results reach the listeners later on the main thread, as the SDK's do. */
    static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
