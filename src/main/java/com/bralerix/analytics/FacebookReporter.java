/*
 * Decides whether user data may be reported to Facebook and initializes the Facebook SDK only when
 * it may. onShowKeyboard counts keyboard shows in memory. canReportUserData requires two shows and
 * a network, then uses a saved preference, else a sampling rate from remote config, else one from
 * feature config, and saves the first such decision. initFacebookSdk runs that check and sets up
 * the SDK at most once per process, and the logEvent methods drop events until it has.
 */
package com.bralerix.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.config.ConfigManager;
import com.bralerix.config.ConfigUtil;
import com.bralerix.config.ReportConfig;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;

/**
 * facebook数据上报<br>
 * 键盘显示两次后才初始化并上报用户数据
 */
public class FacebookReporter {
    private static FacebookReporter instance;
    private AppEventsLogger appEventsLogger;

    /**
     * Both counters stop at 2, and canReportUserData passes its first check once the keyboard has
     * been shown twice. They live only in memory, so each new process starts again from zero.
     */
    private int keyboardShowCount = 0;
    private int keyboardShowCountSecond = 0;
    /**
     * Set before the SDK calls and never cleared, so initFacebookSdk does its work at most once
     * per process, and logEvent forwards events from then on.
     */
    private boolean sdkInitialized = false;

    private FacebookReporter() {
    }

    public synchronized static FacebookReporter getInstance() {
        if (instance == null) {
            instance = new FacebookReporter();
        }
        return instance;
    }

    /**
     * 保存是否允许向facebook上报，已保存过则不覆盖
     *
     * @param context context
     * @param canReport true可上报，false不可上报
     */
    private void setReportUserData(Context context, boolean canReport) {
        // The first saved decision wins; later calls leave it unchanged, so canReportUserData
        // keeps returning it.
        if (!PrefUtils.hasKey(context, "pref_report_facebook_user_data")) {
            PrefUtils.putBoolean(context, "pref_report_facebook_user_data", canReport);
        }
    }

    private boolean isShowCountReached() {
        return keyboardShowCount >= 2;
    }

    /**
     * @return feature config中是否配置了上报比率
     */
    private boolean isRateFeatureEnabled() {
        return FeatureConfigManager.getInstance().hasFeature("key_facebook_report_rate");
    }

    private boolean isSdkInitialized(Context context) {
        return sdkInitialized;
    }

    /**
     * Created lazily on first use; synchronized so concurrent first calls share one logger.
     */
    private synchronized AppEventsLogger getEventsLogger(Context context) {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        return appEventsLogger;
    }

    private boolean hasRemoteConfig(Context context) {
        return ConfigManager.getInstance().getReportConfig() != null;
    }

    public void initFacebookSdk(Context context) {
        ConfigUtil.debugLog("initFacebookSdk try");
        // Until this is set, each call repeats the check below, so a caller can retry after the
        // keyboard has been shown twice or the network returns.
        if (sdkInitialized) {
            ConfigUtil.debugLog("canReportUserData: true, return");
            return;
        }
        if (canReportUserData(context)) {
            sdkInitialized = true;
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            // Automatic event logging and advertiser ID collection are both switched off before
            // sdkInitialize runs.
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(false);
            FacebookSdk.sdkInitialize(IMEApplicationLike.getInstance().getApplication());
            AppEventsLogger.activateApp(IMEApplicationLike.getInstance().getApplication());
            PrefUtils.putBoolean(context, "pref_fb_init", true);
            Bundle parameter = new Bundle();
            parameter.putString("aid", NetworkUtils.getAndroidId(context));
            EventLogger.getInstance().logEvent("initFacebookSdk", parameter, 2);

            Analytics.Params parameters = Analytics.newParams();
            parameters.putParam("UID", NetworkUtils.getDeviceId(context));
            TraceLogger.logEvent(context, "FacebookSdk", "init", "item", parameters);
        }
    }

    public void logEvent(String eventName) {
        if (isSdkInitialized(AppHelper.getContext())) {
            getEventsLogger(AppHelper.getContext()).logEvent(eventName);
        }
    }

    public void logEvent(String eventName, Bundle parameter) {
        if (isSdkInitialized(AppHelper.getContext())) {
            getEventsLogger(AppHelper.getContext()).logEvent(eventName, parameter);
        }
    }

    /**
     * 统计键盘显示次数，最多记到2.
     */
    public void onShowKeyboard() {
        if (keyboardShowCount < 2) {
            keyboardShowCount += 1;
        }
    }

    /**
     * 是否允许上报用户信息.<br>
     * 依次检查键盘显示次数、网络、已保存的结果、remote config和feature config
     */
    public boolean canReportUserData(Context context) {
        // Results of the show-count and network checks are not saved, so they are evaluated again
        // on each call; only a remote or feature config outcome is persisted. With neither config
        // present the answer is false and nothing is saved.
        boolean canReport = false;
        if (!isShowCountReached()) {
            canReport = false;
            ConfigUtil.debugLog("showKeyboardTwice: " + canReport);
            EventLogger.getInstance().logEvent("showKeyboardTwice:" + canReport, 2);
            TraceLogger.logSimpleEvent(context, "facebook_report", "showKeyboardTwice:"
                    + canReport, "item");
        } else if (!isNetworkConnected(context)) {
            canReport = false;
            ConfigUtil.debugLog("isNetworkConnected: " + canReport);
            EventLogger.getInstance().logEvent("isNetworkConnected:" + canReport, 2);
            TraceLogger.logSimpleEvent(context, "facebook_report", "isNetworkConnected:"
                    + canReport, "item");
        } else if (PrefUtils.hasKey(context, "pref_report_facebook_user_data")) {
            canReport = PrefUtils.getBoolean(context, "pref_report_facebook_user_data");
        } else if (hasRemoteConfig(context)) {
            canReport = checkRemoteConfigRate(context);
            setReportUserData(context, canReport);
        } else if (isRateFeatureEnabled()) {
            canReport = checkFeatureConfigRate(context);
            setReportUserData(context, canReport);
        } else {
            EventLogger.getInstance().logEvent("no_remote_config", 2);
            TraceLogger.logSimpleEvent(context, "facebook_report", "no_remote_config", "item");
        }
        return canReport;
    }

    /**
     * 统计键盘第二类显示次数，最多记到2.
     */
    public void onShowKeyboardSecond() {
        if (keyboardShowCountSecond < 2) {
            keyboardShowCountSecond += 1;
        }
    }

    public boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * 判断是否报Facebook用户信息
     */
    public boolean checkRemoteConfigRate(Context context) {
        // Devices are sampled by the last three hex digits of the Android ID taken modulo 100. For
        // example, a tail of 0ff gives 255 % 100 = 55, which passes when frequency is 60 and fails
        // when it is 50.
        boolean canReport = true;
        ReportConfig config = ConfigManager.getInstance().getReportConfig();
        if (config != null && config.frequency < 100 && config.frequency > 0) {
            String androidId = NetworkUtils.getAndroidId(context);
            try {
                int tailedId = Integer.valueOf(androidId.substring(androidId.length() - 3), 16) % 100;
                return tailedId < config.frequency;
            } catch (Exception e) {
                e.toString();
            }
        }
        // Reached when frequency is outside 1 to 99 or the ID could not be parsed. Only 0 gives
        // false; 100 or more, negative values and a parse failure all leave true, and the outcome
        // is logged with its rate.
        if (config != null) {
            // config.frequency >= 100
            // config.frequency <= 0
            // exception
            if (config.frequency == 0) {
                canReport = false;
            }

            Analytics.Params params = Analytics.newParams();
            params.putParam("rate", String.valueOf(config.frequency));
            params.putParam("result", canReport ? "1" : "0");
            TraceLogger.logFeatureEvent(context, "facebook_report", "remote_config", "item", params);
        } else {
            // config == null
            canReport = false;
        }
        return canReport;
    }

    public boolean checkFeatureConfigRate(Context context) {
        // The rate defaults to 100 when absent, and it is not sampled per device: any non-zero
        // rate allows reporting.
        int rate = FeatureConfigManager.getInstance().getInt("key_facebook_report_rate",
                100);
        boolean canReport = rate != 0;
        Analytics.Params params2 = Analytics.newParams();
        params2.putParam("rate", String.valueOf(rate));
        params2.putParam("result", canReport ? "1" : "0");
        TraceLogger.logFeatureEvent(context, "facebook_report", "feature_config", "item", params2);
        return canReport;
    }
}
