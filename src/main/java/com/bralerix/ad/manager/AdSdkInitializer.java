/*
 * Starts the ad SDKs enabled by a bit mask and tracks which ones are ready. init stores the mask
 * first, because each setup method checks its own bit and skips an SDK already marked ready. A
 * failed setup leaves the flag false, so the next init retries. isReady reads only the ready
 * flags, not the mask.
 */
package com.bralerix.ad.manager;

import android.content.Context;

import com.elvirio.ElviRio;
import com.elvirio.ElviRioCallback;
import com.google.android.gms.ads.MobileAds;
import com.kika.pluto.sdk.PlutoTracker;
import com.bralerix.application.AppHelper;
import com.bralerix.util.LogUtils;

public class AdSdkInitializer {

    private static AdSdkInitializer instance;

    // Bit mask of the ad SDKs enabled by the config.
    private int flags = 0;

    private boolean ready4 = false;
    private boolean elviRioReady = false;
    private boolean mobileAdsReady = false;
    private boolean plutoReady = false;
    private boolean ready16 = false;

    public static AdSdkInitializer getInstance() {
        if (instance == null) {
            instance = new AdSdkInitializer();
        }
        return instance;
    }

    private void initElviRio(Context context) {
        if (elviRioReady || !hasFlag(8)) {
            return;
        }
        // elviRioReady changes only in these callbacks. So isReady(8) stays false until onSuccess
        // runs, and after an error the next init tries again.
        ElviRio.init(context, new ElviRioCallback.Callback() {
            @Override
            public void onError(String s) {
                elviRioReady = false;
            }

            @Override
            public void onSuccess() {
                elviRioReady = true;
            }
        });
    }

    /**
     * A Throwable from MobileAds is logged and leaves the flag false, so the next init tries
     * again.
     */
    private void initMobileAds(Context context, String adAppId) {
        if (mobileAdsReady || !hasFlag(1)) {
            return;
        }
        try {
            MobileAds.initialize(context.getApplicationContext(), adAppId);
            mobileAdsReady = true;
        } catch (Throwable e) {
            LogUtils.logException("AdsHelper", "Init MobileAds failed!", e, true);
            mobileAdsReady = false;
        }
    }

    private void initPluto() {
        if (plutoReady || !hasFlag(2)) {
            return;
        }
        // Uses the AppHelper context, not the one passed to init, and is marked ready right after
        // the call with no callback.
        PlutoTracker.init(AppHelper.getContext());
        PlutoTracker.setDebugMode(false);
        plutoReady = true;
    }

    private boolean hasFlag(int adType) {
        // For example, flags 9 (1 | 8) enables MobileAds and ElviRio but not Pluto.
        return (adType != 0) && ((flags & adType) != 0);
    }

    /**
     * A later call with a smaller mask starts nothing new and leaves SDKs that are already ready
     * as they are: init with 1 and then with 2 leaves both MobileAds and Pluto ready.
     */
    public void init(Context context, int flags) {
        this.flags = flags;
        initMobileAds(context, AdManager.getInstance().getAdAppId());
        initPluto();
        initElviRio(context);
    }

    public boolean isReady(int adType) {
        // Only exact single-bit types match, so 3 returns false even when types 1 and 2 are both
        // ready.
        if (adType == 0) {
            return false;
        }
        switch (adType) {
            case 1:
                return mobileAdsReady;
            case 2:
                return plutoReady;
            case 4:
                return ready4;
            case 8:
                return elviRioReady;
            case 16:
                return ready16;
        }
        return false;
    }
}
