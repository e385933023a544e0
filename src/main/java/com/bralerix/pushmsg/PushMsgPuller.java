/*
 * Decides when to fetch messages from the server on demand and feeds the response into
 * PushManager. Two static timestamps gate tryPull. lastSuccessTime, persisted in preferences,
 * spaces out pulls after a successful response. lastAttemptTime, held only in memory, spaces out
 * request attempts. Without an earlier initTimes call both start at 0, which lets the first
 * tryPull request at once. Intervals and the allowed locale text come from the app config, with
 * built-in defaults when it is absent.
 */
package com.bralerix.pushmsg;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.config.KeyboardConfigHolder;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.PullMsg;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.PrefUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主动Pull消息类
 */
public class PushMsgPuller {
    private static long lastSuccessTime = 0;   // 最近一次启动消息pull成功的时间
    private static long lastAttemptTime = 0;   // 最近一次启动消息pull尝试的时间

    /**
     * Setting lastAttemptTime to now means the first request after this call waits a full fetch
     * interval, 30 minutes by default.
     */
    public static void initTimes() {
        lastAttemptTime = System.currentTimeMillis();
        lastSuccessTime = PrefUtils.getLong(AppHelper.getContext(), "pref_last_success_time", 0L);
    }

    public static void saveLastSuccessTime(long time) {
        lastSuccessTime = time;
        PrefUtils.putLong(AppHelper.getContext(), "pref_last_success_time", lastSuccessTime);
    }

    /**
     * All outer conditions must hold: the account is not blocked, the remote "pull_strategy" is
     * something other than "0" (a missing value counts as "0"), and the locale is supported.
     * Inside, pulling needs either no FCM token or the user-fetch flag, plus no recorded success
     * or a gap since it of at least 12 hours by default. The attempt interval is checked last.
     * Example with defaults: success 13 h ago and attempt 40 min ago pass every gate, so a request
     * is sent.
     */
    public static void tryPull() {
        if (!AccountManager2.getInstance().isBlocked() &&
            !"0".equals(FeatureConfigManager.getInstance().getString("pull_strategy", "0")) &&
            isPullLocaleSupported()) {

            // A null or empty token enables pulling on its own, without the config flag.
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            long currentTime = System.currentTimeMillis();
            boolean pullEnabled = false;
            if (TextUtils.isEmpty(fcmToken)) {
                pullEnabled = true;
            } else if (isUserFetchEnabled()) {
                pullEnabled = true;
            }

            if (pullEnabled &&
                (lastSuccessTime == 0 || currentTime - lastSuccessTime >= getIntervalAfterSuccess())) {   // 如果:fcm token无效或开启用户fetch && 距上次成功推送时间超过间隔 则尝试Pull
                pullIfIntervalElapsed();
            }
        }
    }

    /**
     * Substring test of "language_country" against the configured text. With no config only en_US
     * passes. A locale with no country yields text such as "en_", which also matches inside
     * "en_US".
     */
    public static boolean isPullLocaleSupported() {
        return getPullLocales().contains(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
    }

    private static boolean isUserFetchEnabled() {
        AppConfig appConfig = KeyboardConfigHolder.getInstance().getAppConfig();
        // A missing config or push section gives false, so a device that has a token then does not
        // pull.
        return appConfig != null && appConfig.pushMsgConfig != null ? appConfig.pushMsgConfig.shouldGcmUserFetch : false;
    }

    private static void pullIfIntervalElapsed() {
        if (lastAttemptTime == 0 || System.currentTimeMillis() - lastAttemptTime >= getFetchInterval()) {    // 如果是启动后第一次尝试 或 大于interval
            requestPushMsgs();
            // The time is recorded when the request is enqueued, before any response, so a failed
            // request also waits out the fetch interval.
            lastAttemptTime = System.currentTimeMillis();
        }
    }

    public static void requestPushMsgs() {
        RequestManager.getInstance().getDefaultApi().pullMsg().enqueue(new RequestManager.ResponseCallback<ResultData<PullMsg>>() {
            @Override
            public void onFailure(Call<ResultData<PullMsg>> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(Response<ResultData<PullMsg>> response, ResultData<PullMsg> body) {
                // A null body leaves lastSuccessTime unchanged, so another attempt can pull once
                // the fetch interval passes.
                if (body == null) {
                    return;
                }

                // 40002 is traced as a duplicate pull and is the only code that does not update
                // lastSuccessTime.
                if (body.errorCode == 40002) {
                    TraceLogger.traceEvent(AppHelper.getContext(), "push", "pull_duplicate", "tech");
                } else {
                    // Every other body counts as success here, including an empty one, which
                    // restarts the 12-hour gate.
                    saveLastSuccessTime(System.currentTimeMillis());   // 保存最后一次成功获取消息时间
                    if (body.data != null && body.data.data != null) {
                        Analytics.Params params = Analytics.newParams();
                        try {
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("errorCode", body.errorCode);
                            resultJson.put("errorMsg", body.errorMsg);
                            // body.data.data must be JSON object text. If it is not, the
                            // JSONException skips registration and the event is traced with
                            // is_success "false".
                            resultJson.put("data", new JSONObject(body.data.data));

                            // The JSON goes in as the message body, which registerMessage parses.
                            PushManager.getInstance().registerPushMsg(null, resultJson.toString(), null);
                            params.putParam("news_id", body.data.newsId);
                            params.putParam("is_success", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            params.putParam("is_success", "false");
                        }
                        TraceLogger.traceEventWithParams(AppHelper.getContext(), "push", "pull_success", "tech", params);
                    } else {
                        if (body.errorCode == 40001) {  // 没有数据
                            TraceLogger.traceEvent(AppHelper.getContext(), "push", "pull_nodata", "tech");
                        }
                    }
                }
            }
        });
    }

    private static String getPullLocales() {
        AppConfig appConfig = KeyboardConfigHolder.getInstance().getAppConfig();
        return appConfig != null && appConfig.pushMsgConfig != null ? appConfig.pushMsgConfig.getPullStrategyLocales() : "en_US";
    }

    private static long getFetchInterval() {
        AppConfig appConfig = KeyboardConfigHolder.getInstance().getAppConfig();
        // Default 1000*60*30 = 1,800,000 ms, i.e. 30 minutes.
        return appConfig != null && appConfig.pushMsgConfig != null ? appConfig.pushMsgConfig.getFetchInterval() : 1000L * 60L * 30L;
    }

    private static long getIntervalAfterSuccess() {
        AppConfig appConfig = KeyboardConfigHolder.getInstance().getAppConfig();
        // Default 1000*60*60*12 = 43,200,000 ms, i.e. 12 hours.
        return appConfig != null && appConfig.pushMsgConfig != null ? appConfig.pushMsgConfig.getIntervalAfterSuccess() : 1000L * 60L * 60L * 12L;
    }
}
