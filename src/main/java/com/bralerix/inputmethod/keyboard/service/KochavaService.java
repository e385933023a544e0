package com.bralerix.inputmethod.keyboard.service;

import com.kochava.base.Tracker;

/**
 * Sends the app's install-attribution events to Kochava.
 */
public class KochavaService implements BaseService {

    /** Kochava's tracker needs nothing from the app before its first event. */
    @Override
    public void init() {
    }

    @Override
    public void reload() {
    }

    public void reportEvent(String event, String payload) {
        Tracker.sendEvent(event, payload);
    }

    /** Records that an install referral has arrived, before Kochava's receiver reads it. */
    public void trackReferral() {
        Tracker.sendEvent("install_referral", "");
    }
}
