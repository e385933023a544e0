// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd (play-services-ads, not served here):
// a placeholder app-install ad with text only.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            AdListener adListener) {
        super(headline, body, callToAction, adListener);
    }

    /** No icon is fetched: always null. */
    public Image getIcon() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
