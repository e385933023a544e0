/*
 * Keeps the app's strategy config (report, hot-fix and ad settings) in a lazily created singleton
 * and refreshes it from the tracking server or from Firebase Remote Config JSON. refreshConfig
 * throttles and checks the network, requestConfig obtains a device id, and fetchConfig sends the
 * request. A parsed result replaces strategyConfig, stores the success time in preferences and
 * rebuilds the ad item map keyed by id. onSuccess sends a device report with flag 1; onComplete
 * sends one with flag 0 and calls loadFirebaseConfig. The getters return null until some config
 * has been loaded.
 */
package com.bralerix.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.ad.config.AdConfig;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.analytics.FacebookReporter;
import com.bralerix.request.RequestManager;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigManager {

    // thirty seconds
    private static final long DELTA_FETCH_INTERVAL = 30 * 1000L;

    /**
     * Twelve hours, 43,200,000 ms: the default minimum gap between successful loads.
     */
    private static final long DEFAULT_FETCH_INTERVAL = 12 * 60 * 60 * 1000L;

    private static ConfigManager instance;

    /**
     * Static, so setFetchInterval changes it for the shared instance.
     */
    private static long fetchInterval = DEFAULT_FETCH_INTERVAL;

    private StrategyConfig strategyConfig;

    /**
     * Kept in memory only and starts at 0, so the first refreshConfig in a process is never held
     * back by the 30 second check.
     */
    private long lastRequestTime = 0L;

    private long lastSuccessTime = 0L;

    private Map<String, AdItemConfig> adItemMap;

    private ConfigManager() {
        // Restores the last success time, but strategyConfig still starts null, so the interval
        // check in refreshConfig blocks nothing until a config is loaded again.
        lastSuccessTime = PrefUtils.getLong(IMEApplicationLike.getInstance().getApplication(), "pref_first_fetch_config_interval", 0L);
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private void fetchConfig(final Context context, final String udid) {
        // The preference defaults to true and is set to false right after the first request is
        // enqueued, so only the first request ever sends 1.
        final boolean firstOpen = PrefUtils.getBoolean(context, "pref_first_fetch_config", true);
        RequestManager.getInstance().getTrackingApi()
                .getConfig(NetworkUtils.getDeviceId(context), udid, Locale.getDefault().getCountry(),
                        "CH_PARTNER_01", Build.MODEL, 4004, firstOpen ? 1 : 0)
                .enqueue(new RequestManager.ResponseCallback<ResultData<StrategyConfig>>() {
                    @Override
                    public void onSuccess(Response<ResultData<StrategyConfig>> httpResponse, ResultData<StrategyConfig> response) {
                        // A null response or null data leaves the old config and times unchanged,
                        // yet the device report below is still sent with success flag 1.
                        if (response != null && response.data != null) {
                            lastSuccessTime = System.currentTimeMillis();
                            strategyConfig = response.data;
                            PrefUtils.putLong(context, "pref_first_fetch_config_interval", lastSuccessTime);
                            cacheAdItems();
                        }
                        // report
                        reportDeviceStatus(context, true, udid);
                        Log.d("ConfigManager", "fetchConfig success");
                    }

                    @Override
                    public void onFailure(Call<ResultData<StrategyConfig>> call, Throwable t) {
                        // super reports the failure through onComplete.
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        reportDeviceStatus(context, false, udid);
                        loadFirebaseConfig();
                        Log.e("ConfigManager", "fetchConfig onFailure");
                    }
                });

        // Stamped when the request is sent, not when it answers, so calls within 30 seconds are
        // dropped even while a request is still in flight.
        lastRequestTime = System.currentTimeMillis();
        PrefUtils.putBoolean(context, "pref_first_fetch_config", false);
    }

    private void reportDeviceStatus(final Context context, final boolean fetchSuccess, final String udid) {
        // The valid-user result is saved to preferences and also sent in the report.
        boolean isValidUser = FacebookReporter.getInstance().checkRemoteConfigRate(context);
        PrefUtils.putBoolean(context, "pref_fb_is_valid_user", isValidUser);
        boolean fbInit = PrefUtils.getBoolean(context, "pref_fb_init", false);
        RequestManager.getInstance().getTrackingApi()
                .reportDevice(NetworkUtils.getDeviceId(context), udid, Locale.getDefault().getCountry(),
                        "CH_PARTNER_01", Build.MODEL, fetchSuccess ? 1 : 0, isValidUser ? 1 : 0, fbInit ? 1 : 0)
                .enqueue(new RequestManager.ResponseCallback<ResultData<Empty>>() {
                    @Override
                    public void onSuccess(Response<ResultData<Empty>> httpResponse, ResultData<Empty> response) {

                    }

                    @Override
                    public void onFailure(Call<ResultData<Empty>> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    private void requestConfig(final Context context) {
        // The returned id may be empty; in that case the fetch depends on the listener being
        // called later with an id.
        String udid = NetworkUtils.requestDeviceId(context, new NetworkUtils.OnDeviceIdListener() {
            @Override
            public void onDeviceId(final String deviceId, Context context) {
                fetchConfig(context, deviceId);
            }
        });
        if (!TextUtils.isEmpty(udid)) {
            fetchConfig(context, udid);
        }
    }

    private void cacheAdItems() {
        AdConfig config = getAdConfig();
        // A null or empty item list leaves the existing map as it was rather than clearing it.
        if (config == null || config.items == null || config.items.size() <= 0) {
            return;
        }
        Map<String, AdItemConfig> map = getAdItemMap();
        map.clear();
        // Items with a null or empty id are skipped; for a repeated id the later item wins.
        for (AdItemConfig item : config.items) {
            if (item != null && !TextUtils.isEmpty(item.id)) {
                map.put(item.id, item);
            }
        }
    }

    public void setFetchInterval(long interval) {
        fetchInterval = interval;
    }

    public void refreshConfig(final Context context) {
        long now = System.currentTimeMillis();
        // With the default interval, a call 10 seconds after the last request returns at once. A
        // call 5 minutes later also returns if a config was loaded 2 hours ago. With no config
        // loaded, it goes on to the network check. Math.abs makes a clock set backwards count as
        // inside the window too.
        if (Math.abs(now - lastRequestTime) < DELTA_FETCH_INTERVAL
                || (strategyConfig != null && Math.abs(now - lastSuccessTime) < fetchInterval)) {
            Log.d("ConfigManager", "fetchConfig - not beyond fetch interval, return");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            Log.d("ConfigManager", "fetchConfig - noNetwork, return");
            return;
        }

        requestConfig(context);
    }

    public ReportConfig getReportConfig() {
        return strategyConfig != null ? strategyConfig.reportConfig : null;
    }

    public HotFixConfig getHotFixConfig() {
        return strategyConfig != null ? strategyConfig.hotFixConfig : null;
    }

    public AdConfig getAdConfig() {
        return strategyConfig != null ? strategyConfig.adConfig : null;
    }

    public Map<String, AdItemConfig> getAdItemMap() {
        // Created on first use so callers always get a non-null map, which cacheAdItems changes in
        // place.
        if (adItemMap == null) {
            adItemMap = new HashMap<>();
        }
        return adItemMap;
    }

    public void loadFirebaseConfig() {
        FirebaseRemoteConfig fbConfig = IMEApplicationLike.getInstance().getFirebaseRemoteConfig();
        if (fbConfig != null) {
            // Reads the JSON string stored under this remote config key and parses it with
            // LoganSquare into a StrategyConfig.
            String config = fbConfig.getString("firebase_app_config_json");
            try {
                // On IOException the config and timestamps are kept. The ad item map is
                // rebuilt from the parsed config.
                strategyConfig = LoganSquare.parse(config, StrategyConfig.class);
                lastSuccessTime = System.currentTimeMillis();
                PrefUtils.putLong(IMEApplicationLike.getInstance().getApplication(), "pref_first_fetch_config_interval", lastSuccessTime);
                cacheAdItems();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
