/*
 * Application delegate that Tinker drives in place of a normal Application subclass.
 * onBaseContextAttached installs multidex and Tinker. onCreate publishes the singleton, stops
 * early in any process other than main or sub, then builds the main handler and AppInitializer and
 * starts Firebase, config, Facebook, services and a remote-config fetch. Billing and install-state
 * getters delegate to AppInitializer, so they throw NullPointerException in processes where
 * onCreate returned early and mServiceManager stayed null.
 */
package com.bralerix.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.multidex.MultiDex;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bumptech.glide.Glide;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.analytics.FacebookReporter;
import com.bralerix.billing.IabHelper;
import com.bralerix.config.ConfigManager;
import com.bralerix.feature.FeatureManager;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.tinker.TinkerManager;
import com.bralerix.tinker.util.TinkerPatchListener;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.ProcessUtils;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

public class IMEApplicationLike extends DefaultApplicationLike {
    /**
     * Set at the start of onCreate, before the process check, so it is non-null in every process
     * that ran onCreate.
     */
    private static IMEApplicationLike sInstance;
    private Handler mMainHandler;

    private boolean mIsElvirioInit = false;
    private FirebaseJobDispatcher mFirebaseJobDispatcher;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AppInitializer mServiceManager;

    public IMEApplicationLike(Application application,
                              int tinkerFlags,
                              boolean tinkerLoadVerifyFlag,
                              long applicationStartElapsedTime,
                              long applicationStartMillisTime,
                              Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    public static IMEApplicationLike getInstance() {
        return sInstance;
    }

    public void destroyIabHelper() {
        mServiceManager.disposeBilling();
    }

    /**
     * Synchronized lazy creation, so concurrent callers get the same dispatcher.
     */
    public synchronized FirebaseJobDispatcher getFirebaseJobDispatcher() {
        if (mFirebaseJobDispatcher == null) {
            mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplication()));
        }
        return mFirebaseJobDispatcher;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    public IabHelper getIabHelper() {
        return mServiceManager.getBillingHelper();
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * The first call in a process always fetches. Later calls fetch only when more than 3 hours
     * (10,800,000 ms) have passed since the last successful fetch saved in prefs; for example, a
     * fetch saved 2 hours ago makes this return. Math.abs keeps a clock moved backwards from
     * producing a negative gap.
     */
    public void initFirebaseConfig() {
        if (mFirebaseRemoteConfig == null) {
            // not fetched yet.
        } else {
            // interval check.
            final long interval = Math.abs(System.currentTimeMillis() -
                    PrefUtils.getLong(getApplication(), "pref_firebase_config_update_time", 0L));
            if (interval <= 3 * 3600 * 1000) {
                return;
            }
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The value is in seconds. Developer mode sets it to 0, which forces a network fetch
        // instead of cached values.
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation must come first so the getLong and getString calls below read the
                    // newly fetched values.
                    mFirebaseRemoteConfig.activateFetched();

                    // fetch config.
                    long fetchInterval = mFirebaseRemoteConfig.getLong("app_config_fetch_interval");
                    // A value of 0 or less leaves the current fetch interval unchanged.
                    if (fetchInterval > 0) {
                        ConfigManager.getInstance().setFetchInterval(fetchInterval);
                    }

                    // load ad item control config.
                    String adItemConfig = mFirebaseRemoteConfig.getString("ad_item_control_config");
                    AdManager.getInstance().loadConfig(adItemConfig);

                    // load feature item control config.
                    String featureConfig = mFirebaseRemoteConfig.getString("feature_item_control_config");
                    FeatureManager.getInstance().loadConfig(featureConfig);

                    // record current remote config state.
                    PrefUtils.putLong(getApplication(), "pref_firebase_config_update_time",
                            System.currentTimeMillis());
                    EventLogger.getInstance().logEvent("firebase_config_complete", 2);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Bundle params = new Bundle();
                params.putString("error", e.toString());
                EventLogger.getInstance().logEvent("firebase_config_error", params, 2);
            }
        });
    }

    public boolean isIabHelperSuccess() {
        return mServiceManager.isBillingReady();
    }

    public boolean isNewUserFirstOpen() {
        return mServiceManager.isFirstInstall();
    }

    public boolean isUpgradeApp() {
        return mServiceManager.isUpgraded();
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before the Tinker classes are touched so that secondary dex files
        // are available to them.
        MultiDex.install(base);

        // The delegate is registered before installTinker, which uses it.
        TinkerManager.setApplicationLike(this);

        TinkerManager.installUncaughtHandler();

        TinkerManager.setRetryEnabled(true);

        TinkerInstaller.setLogIml(new TinkerPatchListener());

        TinkerManager.installTinker(this);
        Tinker.with(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final long startTime = SystemClock.elapsedRealtime();
        sInstance = this;
        final String processName = ProcessUtils.getProcessName(getApplication());
        // Only initialize in the main process and the app's sub process.
        if (processName != null && !(ProcessUtils.isMainProcess(processName)
                || ProcessUtils.isSubProcess(processName))) {
            return;
        }

        // Created before AppInitializer, so getMainHandler is set by the time anything initialized
        // below calls it.
        mMainHandler = new Handler(Looper.getMainLooper());
        mServiceManager = new AppInitializer();
        mServiceManager.initialize(getApplication());

        FirebaseApp.initializeApp(getApplication());
        ConfigManager.getInstance().refreshConfig(getApplication());
        FacebookReporter.getInstance().initFacebookSdk(getApplication());

        ServiceManager serviceManger = ServiceManager.getInstance();
        serviceManger.register(ServiceCreator.SERVICE_LOG);
        serviceManger.register(ServiceCreator.SERVICE_FABRIC);
        serviceManger.register(ServiceCreator.SERVICE_SETTING);
        serviceManger.register(ServiceCreator.SERVICE_KOALA);

        // Measures only the time from the start of onCreate to here, so the remote-config fetch
        // and launch-time recording are not included.
        PerformanceAnalyzer.getInstance().recordStartupTime(SystemClock.elapsedRealtime() - startTime);

        initFirebaseConfig();
        AdManager.getInstance().recordFirstLaunchTime(getApplication());

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Glide errors are logged and swallowed so a memory callback cannot crash the process.
        try {
            Glide.get(getApplication()).clearMemory();
        } catch (Exception e) {
            LogUtils.logException(e, false);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Glide.get(getApplication()).trimMemory(level);
        } catch (Exception e) {
            LogUtils.logException(e, false);
        }
    }

    public void setupIabHelper() {
        mServiceManager.reconnectBilling();
    }
}
