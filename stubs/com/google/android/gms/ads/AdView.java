// Stand-in for Google Mobile Ads' banner AdView (play-services-ads, not served here): loadAd shows
// one placeholder ad as plain text and calls onAdLoaded, or calls onAdFailedToLoad with the code
// given to MobileAds.setLoadError. A tap on the loaded ad calls onAdOpened and onAdLeftApplication.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Drops the shown ad; a load still pending then reports to no one. */
    public void destroy() {
        adListener = new AdListener() {
        };
        removeAllViews();
    }

    public void loadAd(AdRequest request) {
        final int error = MobileAds.getLoadError();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    adListener.onAdFailedToLoad(error);
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Placeholder ad: Placeholder ad body. Open");
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adListener.onAdOpened();
                        adListener.onAdLeftApplication();
                    }
                });
                addView(text);
                adListener.onAdLoaded();
            }
        });
    }
}
