// Stand-in for the native-ad SDK's AdRequestTask (com.zendanex.adsdk, the part the first commit
// lacks), which would send the ad request to the ad server and parse its answer: here the answer
// is the Pluto stand-in's placeholder ad (or its failure), given to the listener.
package com.zendanex.adsdk.nativeads;

import android.content.Context;

import com.kika.pluto.sdk.PlutoTracker;

import java.util.ArrayList;
import java.util.List;

public class AdRequestTask {

    private final NativeAdCallbacks.AdListLoadListener listener;
    private final String oid;

    public AdRequestTask(Context context, NativeAdCallbacks.AdListLoadListener listener, String oid) {
        this.listener = listener;
        this.oid = oid;
    }

    public void sendRequest(AdRequest2 request, boolean needFetch, long requestId, Object options) {
        PlutoTracker.deliver(NativeAdSource.of(oid), new NativeAdCallbacks.SingleAdListener() {
            @Override
            public void onSuccess(NativeAdInfo ad) {
                List<NativeAdInfo> ads = new ArrayList<>();
                ads.add(ad);
                listener.onSuccess(oid, ads);
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                listener.onFailure(msg, errorCode);
            }
        });
    }
}
