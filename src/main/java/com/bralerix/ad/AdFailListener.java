/*
 * Failure callback keyed by ad id, extended by NativeAdListener2 and ZendanexNativeAdListener.
 */
package com.bralerix.ad;

public interface AdFailListener {
    void onAdFailed(String adId);
}
