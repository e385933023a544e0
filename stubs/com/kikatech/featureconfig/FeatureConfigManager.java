// Stand-in for the remote feature-flag client com.kikatech.featureconfig.FeatureConfigManager, not
// served here. Flags are kept in memory: set() stores a value, the getters return it or the default
// the caller gives. refreshIfExpired has no server to ask and keeps the values held.
package com.kikatech.featureconfig;

import java.util.HashMap;
import java.util.Map;

public class FeatureConfigManager {

    private static final FeatureConfigManager INSTANCE = new FeatureConfigManager();

    private final Map<String, String> values = new HashMap<>();

    public static FeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized boolean hasFeature(String key) {
        return values.containsKey(key);
    }

    public synchronized String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void refreshIfExpired() {
    }
}
