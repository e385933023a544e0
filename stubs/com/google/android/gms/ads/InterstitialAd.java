// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here): loadAd
// readies one placeholder ad and calls onAdLoaded, or calls onAdFailedToLoad with the code given
// to MobileAds.setLoadError; show() of a loaded ad calls onAdOpened, then onAdClosed as if the
// user closed it at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean loaded;
    private AdListener adListener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final int error = MobileAds.getLoadError();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    adListener.onAdFailedToLoad(error);
                } else {
                    loaded = true;
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
