package com.bralerix.feature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppHelper;
import com.bralerix.util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feature control config of Remote Config ("feature_item_control_config"): a JSON object of
 * feature name to on (1 or true) or off (0 or false), e.g. {"battery_ad":0,"app_locker":1}. A
 * feature the config does not name stays on. The last config is kept in the preferences, so a new
 * process knows it before the next fetch.
 */
public class FeatureManager {
    private static final String TAG = "FeatureManager";
    private static final String PREF_CONFIG = "pref_feature_control_config";

    private static FeatureManager instance;

    private JSONObject config;

    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    /**
     * An empty or unreadable config leaves the previous one in place.
     */
    public synchronized void loadConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "bad feature config: " + json);
            return;
        }
        PrefUtils.putString(contextOf(null), PREF_CONFIG, json);
    }

    public synchronized boolean isFeatureEnabled(Context context, String feature) {
        if (config == null) {
            String saved = PrefUtils.getString(contextOf(context), PREF_CONFIG, null);
            if (TextUtils.isEmpty(saved)) {
                return true;
            }
            try {
                config = new JSONObject(saved);
            } catch (JSONException e) {
                return true;
            }
        }
        Object value = config.opt(feature);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value == null || !("0".equals(value.toString()) || "false".equalsIgnoreCase(value.toString()));
    }

    private static Context contextOf(Context context) {
        return context != null ? context : AppHelper.getContext();
    }
}
