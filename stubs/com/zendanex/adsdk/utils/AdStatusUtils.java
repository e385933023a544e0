// Stand-in for the native-ad SDK's AdStatusUtils (com.zendanex.adsdk, the part the first commit
// lacks): hands a load's or an open's outcome to the caller's listener on the main thread.
package com.zendanex.adsdk.utils;

import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;

import java.util.List;

public class AdStatusUtils {

    public static void notifySuccess(final NativeAdCallbacks.AdListListener listener, final List<NativeAdInfo> ads) {
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(ads);
                }
            }
        });
    }

    public static void notifySuccess(final NativeAdCallbacks.SingleAdListener listener, final NativeAdInfo ad) {
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(ad);
                }
            }
        });
    }

    public static void notifyFailure(final NativeAdCallbacks.AdListListener listener, final String message,
            final int errorCode) {
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(message, errorCode);
                }
            }
        });
    }

    public static void notifyFailure(final NativeAdCallbacks.SingleAdListener listener, final String message,
            final int errorCode) {
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(message, errorCode);
                }
            }
        });
    }

    /** The ad has been opened. */
    public static void reportStatus(final NativeAdInfo ad, final NativeAdCallbacks.AdOpenListener listener) {
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOpened(ad.getAdId());
                }
            }
        });
    }
}
