package com.bralerix.analytics2;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of the events the app logs through TraceLogger and EventLogger.
 */
public class Analytics {

    /**
     * Tag of the current input session, reported with the typing efficiency. Empty until a session
     * sets it.
     */
    public static String sessionTag = "";

    public static Params newParams() {
        return new Params();
    }

    /**
     * String parameters of one event, kept in the order they were put. Putting a key again
     * replaces its value.
     */
    public static class Params {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Params putParam(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Params put(String key, String value) {
            return putParam(key, value);
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }

        public void clear() {
            values.clear();
        }

        /**
         * A new Bundle holding the parameters as strings; later changes to this object don't
         * reach it.
         */
        public Bundle getBundle() {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return bundle;
        }
    }
}
