// Stand-in for Google Mobile Ads' AdLoader (play-services-ads, not served here): each loadAd
// delivers one placeholder native ad (headline, body, call-to-action text; no images) to the
// content-ad listener, else to the app-install-ad listener, or, when MobileAds.setLoadError was
// given a code, calls onAdFailedToLoad with it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final int error = MobileAds.getLoadError();
        final AdListener adListener = builder.adListener != null ? builder.adListener : new AdListener() {
        };
        final NativeContentAd.OnContentAdLoadedListener contentListener = builder.contentListener;
        final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener = builder.appInstallListener;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0 || (contentListener == null && appInstallListener == null)) {
                    adListener.onAdFailedToLoad(error >= 0 ? error : AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new NativeContentAd("Placeholder ad",
                            "Placeholder ad body", "Open", adListener));
                } else {
                    appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Placeholder ad",
                            "Placeholder ad body", "Install", adListener));
                }
            }
        });
    }

    public static class Builder {
        private AdListener adListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;

        /**
         * The context and ad unit id are ignored here, while the real Builder uses the ad unit id
         * to pick which ads to request.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped in this stub, unlike the SDK, which applies them to the native
         * ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
