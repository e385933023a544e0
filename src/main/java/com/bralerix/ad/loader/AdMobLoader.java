/*
 * Requests one AdMob native ad, accepting either an app-install or a content ad. Loaded ads,
 * failures and openings are passed to the listener with the ad id, and each is also logged as an
 * event carrying that id. The SDK is initialised before the request goes through AdManager, and a
 * refused request is reported as a failure at once.
 */
package com.bralerix.ad.loader;

import android.os.Bundle;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.ad.AdMobListener;
import com.bralerix.application.AppHelper;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.EventLogger;

public class AdMobLoader extends BaseAdLoader {

    private String adId;

    public AdMobLoader(String adId) {
        this.adId = adId;
    }

    @Override
    public void load() {
        // Failure and open events arrive through this listener; loaded ads arrive through the two
        // format callbacks on the builder.
        AdMobListener adListener = new AdMobListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (listener != null) {
                    // The error code is passed to the parent class but not to the AdDataListener,
                    // which gets only the ad id.
                    listener.onAdFailed(adId);
                }
                Bundle bundle = new Bundle();
                bundle.putString("adId", adId);
                EventLogger.getInstance().logEvent("item_failure_admob_ad", bundle, 2);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    // Opening an ad is reported to the listener as onAdShown.
                    listener.onAdShown(adId);
                }
                Bundle bundle = new Bundle();
                bundle.putString("adId", adId);
                EventLogger.getInstance().logEvent("item_open_admob_ad", bundle, 2);
            }
        };

        // The same ad unit id is used both for the request and for every callback and event.
        AdLoader.Builder builder = new AdLoader.Builder(AppHelper.getContext(), adId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        // Both format callbacks pass the SDK ad object as-is, so the listener must
                        // handle NativeAppInstallAd and NativeContentAd.
                        if (listener != null) {
                            listener.onAdLoaded(nativeAppInstallAd, adId);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("adId", adId);
                        EventLogger.getInstance().logEvent("item_load_admob_ad", bundle, 2);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        if (listener != null) {
                            listener.onAdLoaded(nativeContentAd, adId);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("adId", adId);
                        EventLogger.getInstance().logEvent("item_load_admob_ad", bundle, 2);
                    }
                }).withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(1).build());

        // The mobile ads SDK is initialised first, as AdHelper.loadNativeAd does. A request that
        // AdManager.loadAdWith refuses (blocked or not initialised) is a failure.
        AdManager.getInstance(AppHelper.getContext()).initMobileAds(AppHelper.getContext());
        // The && means a refused request is silent when no listener is set; otherwise onAdFailed
        // fires during load itself, before any SDK callback.
        if (!AdManager.getInstance(AppHelper.getContext()).loadAdWith(builder, false) && listener != null) {
            listener.onAdFailed(adId);
        }
    }
}
