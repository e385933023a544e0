// Stand-in for Kochava's Tracker (com.kochava.base.Tracker), not served here: the events sent are
// kept in memory in the order sent (there is no Kochava server).
package com.kochava.base;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {

    private static final List<Pair<String, String>> EVENTS = new ArrayList<>();

    private Tracker() {
    }

    public static synchronized void sendEvent(String eventName, String eventData) {
        EVENTS.add(new Pair<>(eventName, eventData));
    }

    /** The events sent so far, for tests. */
    public static synchronized List<Pair<String, String>> getSentEvents() {
        return new ArrayList<>(EVENTS);
    }
}
