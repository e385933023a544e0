package com.bralerix.manager;

import android.os.Bundle;

import com.bralerix.analytics.FacebookReporter;
import com.bralerix.analytics.FirebaseReporter;
import com.bralerix.application.KochavaHelper;

/**
 * Sends the app's named events to the analytics services. The level given with an event is a set
 * of destinations: 1 Facebook app events, 2 Firebase Analytics, 4 Kochava (purchases). Facebook
 * drops events until its SDK has been initialised.
 */
public class EventLogger {
    private static final int LEVEL_FACEBOOK = 1;
    private static final int LEVEL_FIREBASE = 2;
    private static final int LEVEL_KOCHAVA = 4;

    private static EventLogger instance;

    private EventLogger() {
    }

    public synchronized static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params, int level) {
        if ((level & LEVEL_FACEBOOK) != 0) {
            FacebookReporter.getInstance().logEvent(name, params);
        }
        if ((level & LEVEL_FIREBASE) != 0) {
            FirebaseReporter.getInstance().logEvent2(name, params);
        }
        if ((level & LEVEL_KOCHAVA) != 0) {
            KochavaHelper.reportEvent(name, toPayload(params));
        }
    }

    /**
     * An event that carries a measured value, such as a duration in milliseconds; it goes to
     * Firebase with the value under "value".
     */
    public void logEvent(String name, Bundle params, long value) {
        Bundle withValue = params != null ? new Bundle(params) : new Bundle();
        withValue.putLong("value", value);
        logEvent(name, withValue, LEVEL_FIREBASE);
    }

    /** The parameters as "key=value" pairs joined with "&", as Kochava takes one string. */
    private static String toPayload(Bundle params) {
        StringBuilder payload = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (payload.length() > 0) {
                    payload.append('&');
                }
                payload.append(key).append('=').append(params.get(key));
            }
        }
        return payload.toString();
    }

    public void logEvent(String name, int level) {
        logEvent(name, null, level);
    }

    public void log(String name, int level) {
        logEvent(name, null, level);
    }
}
