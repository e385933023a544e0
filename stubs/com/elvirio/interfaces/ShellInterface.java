// Stand-in for the ElviRio ad SDK's ShellInterface (com.elvirio, not served here): what the SDK's
// loaded implementation offers, one event object per ad.
package com.elvirio.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.elvirio.ad.bannerad.BannerAdListener;
import com.elvirio.ad.bannerad.event.IBannerEvent;
import com.elvirio.ad.interstitialAd.InterstitialAdListener;
import com.elvirio.ad.interstitialAd.event.IInterstitialEvent;
import com.elvirio.ad.nativead.NativeAdListener;
import com.elvirio.ad.nativead.event.INativeEvent;

public interface ShellInterface {
    IBannerEvent getBannerEvent(Context context, String placementId, ViewGroup container, BannerAdListener listener);

    IInterstitialEvent getInterstitialEvent(Context context, String placementId, InterstitialAdListener listener);

    INativeEvent getNativeEvent(Context context, String placementId, ViewGroup container, NativeAdListener listener);

    INativeEvent getNativeEvent(Context context, String placementId, NativeAdListener listener);
}
