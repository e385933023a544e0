/*
 * Reports whether loading the ad with a given id succeeded or failed.
 */
package com.bralerix.ad;

public interface AdResultListener {
    void onAdLoaded(String adId);
    void onAdFailed(String adId);
}
