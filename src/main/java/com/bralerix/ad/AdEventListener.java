/*
 * Receives ad open, close and click events, none of which carries an ad id.
 */
package com.bralerix.ad;

public interface AdEventListener {
    void onAdOpened();
    void onAdClosed();
    void onAdClicked();
}
