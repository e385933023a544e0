// Stand-in for Google Mobile Ads' formats.NativeAd (play-services-ads, not served here): the
// placeholder native ad's text; it carries no images. A click on it reaches the loader's AdListener
// as onAdOpened and onAdLeftApplication.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private AdListener adListener;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adListener = adListener;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    /** No images are fetched: always empty. */
    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public void performClick(Bundle clickData) {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public void destroy() {
        adListener = null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
