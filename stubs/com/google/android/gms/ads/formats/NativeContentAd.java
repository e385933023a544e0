// Stand-in for Google Mobile Ads' formats.NativeContentAd (play-services-ads, not served here):
// a placeholder content ad with text only.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            AdListener adListener) {
        super(headline, body, callToAction, adListener);
    }

    /** No logo is fetched: always null. */
    public Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
