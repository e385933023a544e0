/*
 * Loads one ElviRio native ad and relays ready and failure results to the listener through a
 * Handler. Clicks go straight to the listener as onAdShown, and each outcome is logged with the ad
 * id.
 */
package com.bralerix.ad.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elvirio.ad.nativead.v2.NativeAd;
import com.elvirio.ad.nativead.v2.NativeAdListener;
import com.elvirio.bean.AdInfo;
import com.bralerix.application.AppHelper;
import com.bralerix.manager.EventLogger;

public class ElviRioLoader extends BaseAdLoader {

    private String adId;

    private AdInfo adInfo;

    private NativeAd nativeAd;

    // what 0: ad ready, what 1: ad failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The messages carry no data: case 0 reads the adInfo field, which onADReady sets
            // before sending.
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        // The Handler is created with no Looper, so it posts to the thread that
                        // built this loader and the listener runs there.
                        listener.onAdLoaded(adInfo, adId);
                    }
                    break;
                case 1:
                    if (listener != null) {
                        listener.onAdFailed(adId);
                    }
                    break;
            }
        }
    };
    public ElviRioLoader(String adId) {
        this.adId = adId;
    }

    @Override
    public void load() {
        // Each call creates a new NativeAd and replaces the previous one, so getNativeAd returns
        // the one from the latest load.
        nativeAd = new NativeAd(AppHelper.getContext(), adId, new NativeAdListener(){

            @Override
            public void onADClick(AdInfo adInfo) {
                // A click is reported to the listener as onAdShown, not as a click.
                if (listener != null) {
                    listener.onAdShown(adId);
                }
                Bundle bundle = new Bundle();
                bundle.putString("adId", adId);
                EventLogger.getInstance().logEvent("item_open_elvirio_ad", bundle, 2);
            }

            @Override
            public void onADFail(String s) {
                // The SDK error text goes only into the logged event; the listener gets just the
                // ad id.
                handler.sendEmptyMessage(1);
                Bundle bundle = new Bundle();
                bundle.putString("adId", adId);
                bundle.putString("error_mes", s);
                EventLogger.getInstance().logEvent("item_failure_elvirio_ad", bundle, 2);
            }

            @Override
            public void onADReady(AdInfo adInfo) {
                // Stored before the message is sent so handleMessage sees the ready ad.
                ElviRioLoader.this.adInfo = adInfo;
                handler.sendEmptyMessage(0);
                Bundle bundle = new Bundle();
                bundle.putString("adId", adId);
                EventLogger.getInstance().logEvent("item_load_elvirio_ad", bundle, 2);
            }
        });
        nativeAd.loadAd(AppHelper.getContext());
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
