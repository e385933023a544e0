// Stand-in for the ElviRio ad SDK's v2 NativeAd (com.elvirio, not served here): loadAd gives the
// placeholder ad of LoadDex (or its failure) to the listener on the main thread; a tap on the
// registered view is the ad's click.
package com.elvirio.ad.nativead.v2;

import android.content.Context;
import android.view.View;

import com.elvirio.bean.AdInfo;
import com.elvirio.shell.utils.LoadDex;

public class NativeAd {

    private final NativeAdListener listener;
    private AdInfo adInfo;

    public NativeAd(Context context, String placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
        final AdInfo ad = LoadDex.placeholderAd();
        final String error = LoadDex.getLoadError();
        LoadDex.post(new Runnable() {
            @Override
            public void run() {
                adInfo = ad;
                if (ad != null) {
                    listener.onADReady(ad);
                } else {
                    listener.onADFail(error);
                }
            }
        });
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClick(adInfo);
            }
        });
    }
}
