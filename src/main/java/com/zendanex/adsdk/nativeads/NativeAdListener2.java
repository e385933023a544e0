package com.zendanex.adsdk.nativeads;

import android.view.View;

/**
 * Callbacks across an ad's lifecycle: loaded, error, impression, click, bind to a view, close.
 */
public interface NativeAdListener2 {
	void onAdLoaded(NativeAdInfo info);
	void onAdError(NativeAdSource.NativeAdItem adItem,
			NativeAdCallbacks.SingleAdListener callback);
	void onAdImpression(NativeAdSource.NativeAdItem adItem,
			NativeAdCallbacks.AdListListener callback);
	void onAdClicked(NativeAdInfo info);
	void onAdBound(NativeAdInfo info, View view, NativeAdCallbacks.AdActionListener listener);
    void onAdClosed(NativeAdInfo info);
}
