/*
 * AdMob native ad callbacks keyed by ad id: one per ad format plus open, with failure inherited.
 * AdHelper.loadNativeAd drives them.
 */
package com.bralerix.ad;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public interface NativeAdListener2 extends AdFailListener {
    void onAppInstallAd(String adId, NativeAppInstallAd ad);
    void onContentAd(String adId, NativeContentAd ad);
    void onAdOpened(String adId);
}
