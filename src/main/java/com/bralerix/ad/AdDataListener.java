/*
 * Callbacks for an ad source that loads an ad, shows it, or fails to load it.
 */
package com.bralerix.ad;

public interface AdDataListener {
    void onAdLoaded(Object ad, String adId);
    void onAdShown(String adId);
    void onAdFailed(String adId);
}
