/*
 * Callback contracts for ad results: the three load listeners report either success, as one ad or
 * a list with an optional string, or a failure message with a numeric code, while the action and
 * open listeners receive an ad's oid.
 */
package com.zendanex.adsdk.nativeads;

import java.util.List;

public interface NativeAdCallbacks {
    interface AdListListener {
        void onSuccess(List<NativeAdInfo> ad);

        void onFailure(String msg, int errorCode);
    }

    interface SingleAdListener {
        void onSuccess(NativeAdInfo ad);

        void onFailure(String msg, int errorCode);
    }

    interface AdListLoadListener {
        void onSuccess(String location, List<NativeAdInfo> ad);

        void onFailure(String msg, int errorCode);
    }

    interface AdActionListener {
        void onClosed(String oid);

        void onClicked(String oid);
    }

    interface AdOpenListener {
        void onOpened(String oid);
    }
}
