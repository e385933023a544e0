package com.bralerix.inputmethod.keyboard.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.util.PrefUtils;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.AppConfig2;
import com.zendanex.adsdk.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's event log. TraceLogger queues its events here; flush() hands the queued events on to
 * Firebase Analytics. With the disclaimer on, nothing is logged until the user has agreed to it.
 * It also answers the feature and remote-config switches that logging-related code asks for.
 */
public class LogService implements BaseService {

    /** Queued events are handed on without waiting for a flush once this many are waiting. */
    private static final int MAX_PENDING = 50;

    private static final List<Pair<String, Bundle>> pending = new ArrayList<>();
    private static Context appContext;
    /** Null until the consent state is known: set by setEnabled, or read with the first event. */
    private static Boolean enabled;

    /**
     * Queues one event, and hands the queue on at once when the event is urgent or the queue is
     * full. Events that come while logging is off are dropped.
     */
    public static synchronized void log(Context context, String name, Bundle params, boolean now) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (!isEnabled()) {
            return;
        }
        pending.add(new Pair<>(name, params));
        if (now || pending.size() >= MAX_PENDING) {
            handOn();
        }
    }

    private static boolean isEnabled() {
        if (enabled == null) {
            if (appContext == null) {
                return false;
            }
            // Agreeing to the disclaimer clears "can_show_disclaimer", which keeps the consent
            // across restarts.
            enabled = !(AppConfig2.DISCLAIMER_FLAVOR && AppConfig2.DISCLAIMER_ENABLED)
                    || !PrefUtils.getBoolean(appContext, "can_show_disclaimer", true);
        }
        return enabled;
    }

    private static synchronized void handOn() {
        if (appContext == null || pending.isEmpty()) {
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
        for (Pair<String, Bundle> event : pending) {
            analytics.logEvent(event.first, event.second);
        }
        pending.clear();
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            pending.clear();
        }
    }

    /** The device id the ad SDK reports, or "" before the first event has brought a context. */
    public static String getDeviceUid() {
        String id = appContext != null ? NetUtils.getDuid(appContext) : null;
        return id != null ? id : "";
    }

    public static String getChannel() {
        return "KA_PARTNER_01";
    }

    /** The version the ad SDK reports in its requests. */
    public static String getKolaSdkVersion() {
        return "9.2.9";
    }

    public static String getKolaAppKey() {
        return appContext != null ? NetUtils.getAppKey(appContext) : "";
    }

    /** The switches below come from the feature config, so it is refreshed when it has expired. */
    @Override
    public void init() {
        FeatureConfigManager.getInstance().refreshIfExpired();
    }

    @Override
    public void reload() {
        init();
    }

    public void flush() {
        handOn();
    }

    /** A feature is on when the feature config sets it to "1". */
    public boolean isFeatureEnabled(String feature) {
        return "1".equals(FeatureConfigManager.getInstance().getString(feature, "0"));
    }

    public boolean isConfigEnabled(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }
}
