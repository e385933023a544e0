package com.bralerix.inputmethod.keyboard.config;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppHelper;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The app config from the server ("utils/get_app_config"), kept in the preferences between runs.
 * Reading it refreshes it from the server when the kept copy is older than a day; listeners hear
 * each new copy.
 */
public final class KeyboardConfigHolder {
    private static final String PREF_APP_CONFIG = "pref_keyboard_app_config";
    private static final String PREF_APP_CONFIG_TIME = "pref_keyboard_app_config_time";
    private static final long REFRESH_INTERVAL = 24L * 60L * 60L * 1000L;
    private static final KeyboardConfigHolder INSTANCE = new KeyboardConfigHolder();

    /** Hears a new app config. */
    public interface Listener {
        void onAppConfigLoaded(AppConfig appConfig);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private AppConfig appConfig;
    private boolean fetching;

    private KeyboardConfigHolder() {
    }

    public static KeyboardConfigHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** the kept config (null before the first fetch); starts a fetch when it is old */
    public synchronized AppConfig getAppConfig() {
        final Context context = AppHelper.getContext();
        if (appConfig == null) {
            final String json = PrefUtils.getString(context, PREF_APP_CONFIG, null);
            if (json != null) {
                try {
                    appConfig = LoganSquare.parse(json, AppConfig.class);
                } catch (Exception e) {
                    appConfig = null;
                }
            }
        }
        if (System.currentTimeMillis() - PrefUtils.getLong(context, PREF_APP_CONFIG_TIME, 0L) > REFRESH_INTERVAL) {
            fetch(context);
        }
        return appConfig;
    }

    private void fetch(final Context context) {
        if (fetching) {
            return;
        }
        fetching = true;
        RequestManager.getInstance().getDefaultApi().getAppConfig()
                .enqueue(new RequestManager.ResponseCallback<ResultData<AppConfig>>() {
                    @Override
                    public void onSuccess(Response<ResultData<AppConfig>> httpResponse, ResultData<AppConfig> response) {
                        if (response != null && response.data != null) {
                            onLoaded(context, response.data);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        fetching = false;
                    }
                });
    }

    private void onLoaded(Context context, AppConfig config) {
        final List<Listener> targets;
        synchronized (this) {
            appConfig = config;
            try {
                PrefUtils.putString(context, PREF_APP_CONFIG, LoganSquare.serialize(config));
            } catch (Exception e) {
                // kept in memory only
            }
            PrefUtils.putLong(context, PREF_APP_CONFIG_TIME, System.currentTimeMillis());
            targets = new ArrayList<>(listeners);
        }
        for (Listener listener : targets) {
            listener.onAppConfigLoaded(config);
        }
    }
}
