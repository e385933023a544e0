/*
 * Callback with no arguments that signals an ad is ready.
 */
package com.bralerix.ad;

public interface AdReadyListener {
    void onAdReady();
}
