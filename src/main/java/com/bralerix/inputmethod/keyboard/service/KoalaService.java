package com.bralerix.inputmethod.keyboard.service;

import android.content.Context;
import android.view.View;

import com.bralerix.application.AppHelper;
import com.zendanex.adsdk.nativeads.AdClickHandler;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;
import com.zendanex.adsdk.nativeads.NativeAdManager;
import com.zendanex.adsdk.nativeads.NativeAdSource;

/**
 * The app's native ads from the Koala ad server, through one NativeAdManager created at init.
 */
public class KoalaService implements BaseService {
    private Context context;
    private NativeAdManager manager;

    @Override
    public void init() {
        context = AppHelper.getContext();
        manager = new NativeAdManager(context);
    }

    /** Drops the images and the ad waiting to be opened. */
    @Override
    public void reload() {
        manager.release();
    }

    public void loadAd(NativeAdSource.NativeAdItem item, NativeAdCallbacks.SingleAdListener listener) {
        manager.onAdError(item, listener);
    }

    /** Reports the ad shown and makes the view open it when clicked. */
    public void registerAd(NativeAdInfo ad, View view, NativeAdCallbacks.AdActionListener listener) {
        manager.onAdBound(ad, view, listener);
    }

    /** The ad's view no longer opens it. */
    public void unregisterAd(NativeAdInfo ad) {
        manager.onAdLoaded(ad);
    }

    public void closeAd(NativeAdInfo ad) {
        manager.onAdClosed(ad);
    }

    /** Stops resolving the ad's click link. */
    public void cancelAd(NativeAdInfo ad) {
        manager.onAdClicked(ad);
    }

    /** Prepares the ad's click link and reports the ad shown to the ad server. */
    public void bindAd(NativeAdInfo ad) {
        manager.reportShow(ad);
    }

    /** Calls the ad's impression links. */
    public void showAd(NativeAdInfo ad) {
        new AdClickHandler().trackImpression(context, ad);
    }

    public void destroyAd(NativeAdInfo ad) {
        manager.release();
    }

    public void releaseAd(NativeAdInfo ad) {
        manager.release();
    }
}
