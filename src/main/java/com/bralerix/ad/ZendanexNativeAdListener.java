/*
 * Receives a loaded Zendanex native ad, or its failure through AdFailListener.
 */
package com.bralerix.ad;

import com.zendanex.adsdk.nativeads.NativeAdInfo;

public interface ZendanexNativeAdListener extends AdFailListener {
    void onZendanexAdLoaded(String adId, NativeAdInfo info);
}
