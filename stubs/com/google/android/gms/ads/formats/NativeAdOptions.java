// Stand-in for Google Mobile Ads' formats.NativeAdOptions (play-services-ads, not served here):
// the stand-in ads show no AdChoices icon, so the corner asked for is not kept.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
