/*
 * Requests one native ad for the ad id through PlutoTracker with fixed icon and image sizes.
 * Success passes the NativeAdInfo to the listener and failure passes the ad id. Each outcome is
 * logged with both TraceLogger and EventLogger.
 */
package com.bralerix.ad.loader;

import com.kika.pluto.sdk.PlutoTracker;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;
import com.zendanex.adsdk.nativeads.NativeAdSource;

public class KoalaLoader extends BaseAdLoader {

    private String adId;

    public KoalaLoader(String adId) {
        this.adId = adId;
    }

    @Override
    public void load() {
        // The icon size, image size and platform values are passed to the SDK as given.
        NativeAdSource adSource = NativeAdSource.create(adId)
                .setIconSize("w100")
                .setImageSize("1200x628")
                .setPlatform("XM");
        PlutoTracker.load(adSource, new NativeAdCallbacks.SingleAdListener() {
            @Override
            public void onSuccess(NativeAdInfo nativeAd) {
                if (listener != null) {
                    // Results go straight to the listener on whatever thread the SDK calls back
                    // on; no Handler is used here.
                    listener.onAdLoaded(nativeAd, adId);
                }
                // A load success is logged under the item_show_koala_ad event name.
                TraceLogger.logUserEvent(AppHelper.getContext(), "layout_ad", "item_show_koala_ad", "item");
                EventLogger.getInstance().logEvent("item_show_koala_ad", 2);
            }

            @Override
            public void onFailure(String s, int i) {
                // The error message and code are not passed on; the listener receives only the ad
                // id.
                if (listener != null) {
                    listener.onAdFailed(adId);
                }
                TraceLogger.logUserEvent(AppHelper.getContext(), "layout_ad", "item_failure_koala_ad", "item");
                EventLogger.getInstance().logEvent("item_failure_koala_ad", 2);
            }
        });
    }
}
