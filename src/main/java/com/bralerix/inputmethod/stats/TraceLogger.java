package com.bralerix.inputmethod.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.service.LogService;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Traces what the user does, page by page. Every event has a layout (the page or panel), an item
 * (what happened there) and a type ("item", "click", "page", "show", "tech", ...), plus optional
 * string parameters. The many methods below are the names the callers use for the one operation:
 * the event is queued in LogService as "layout_item" with the parameters and its type. The
 * realtime ones are handed on at once instead of waiting for the next flush.
 */
public class TraceLogger {

    /** Start times of the pages and fragments being shown, by page name. */
    private static final Map<String, Long> pageStartTimes = new HashMap<>();

    private static void record(Context context, String layout, String item, String type,
                               Analytics.Params params, boolean now) {
        Bundle bundle = params != null ? params.getBundle() : new Bundle();
        bundle.putString("type", type);
        LogService.log(context, layout + "_" + item, bundle, now);
    }

    public static Analytics.Params newParams() {
        return Analytics.newParams();
    }

    public static void logEvent(Context context, String layout, String item, String type) {
        record(context, layout, item, type, null, false);
    }

    public static void logEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        record(context, layout, item, type, params, false);
    }

    public static void logEvent(Context context, String layout, String item, String type, String key, String value) {
        record(context, layout, item, type, Analytics.newParams().putParam(key, value), false);
    }

    public static void log(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void log(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logEventSimple(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logSimpleEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logStickerSimpleEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logTraceSimple(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logErrorEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logMenuSetting(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logMenuSettingSimple(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logSettingsEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logUserEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void onEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void reportEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void reportPage(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void traceEvent(Context context, String layout, String item, String type) {
        logEvent(context, layout, item, type);
    }

    public static void logEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logEventWithExtra(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logWithExtra(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logClickEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logDownloadEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logFeatureEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logFragmentEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logItemEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logItemEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logItemWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logMenuSettingParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logPageEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logPageEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logPageWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logShareEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logSimpleEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logStickerAction(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logStickerEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logTabEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logTechEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logTraceEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logTraceWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logTraceWithTechParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logUserEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logViewEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void reportEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void reportEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void reportPage(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void reportTech(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void trace(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void traceEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void trackEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEvent(context, layout, item, type, params);
    }

    public static void logEventWithExtra(Context context, String layout, String item, String type, String key, String value) {
        logEvent(context, layout, item, type, key, value);
    }

    public static void logEventWithExtraKey(Context context, String layout, String item, String type, String key, String value) {
        logEvent(context, layout, item, type, key, value);
    }

    public static void logItemEventWithExtra(Context context, String layout, String item, String type, String key, String value) {
        logEvent(context, layout, item, type, key, value);
    }

    public static void logMenuSettingWithPush(Context context, String layout, String item, String type, String key, String value) {
        logEvent(context, layout, item, type, key, value);
    }

    public static void logSettingsItemEvent(Context context, String layout, String item, String type, String key, String value) {
        logEvent(context, layout, item, type, key, value);
    }

    public static void logEventNow(Context context, String layout, String item, String type, Analytics.Params params) {
        record(context, layout, item, type, params, true);
    }

    public static void logRealtime(Context context, String layout, String item, String type, Analytics.Params params) {
        logEventNow(context, layout, item, type, params);
    }

    public static void logRealtimeEventWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEventNow(context, layout, item, type, params);
    }

    public static void logRealtimePageEvent(Context context, String layout, String item, String type, Analytics.Params params) {
        logEventNow(context, layout, item, type, params);
    }

    public static void logRealtimeParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEventNow(context, layout, item, type, params);
    }

    public static void logRealtimeWithParams(Context context, String layout, String item, String type, Analytics.Params params) {
        logEventNow(context, layout, item, type, params);
    }

    public static void logViewEventRealtime(Context context, String layout, String item, String type, Analytics.Params params) {
        logEventNow(context, layout, item, type, params);
    }

    /** Counts one occurrence of a core action, logged under its own name. */
    public static void countEvent(Context context, String name) {
        record(context, "core", name, "count", null, false);
    }

    public static void markAutoCorrect(Context context, String name) {
        countEvent(context, name);
    }

    public static void logKeyStroke(Context context, int code, int x, int y) {
        record(context, "keyboard", "key_stroke", "item", Analytics.newParams()
                .putParam("code", String.valueOf(code))
                .putParam("x", String.valueOf(x))
                .putParam("y", String.valueOf(y)), false);
    }

    /** The suggestions that were offered, and which one the user took. */
    public static void logTraceWithVector(Context context, int which, boolean batch, Vector<String> words, int option) {
        record(context, "keyboard", "suggestion", "item", Analytics.newParams()
                .putParam("index", String.valueOf(which))
                .putParam("batch", batch ? "1" : "0")
                .putParam("option", String.valueOf(option))
                .putParam("words", words != null ? TextUtils.join(",", words) : ""), false);
    }

    /** How the app or the keyboard was launched. */
    public static void logParams(Context context, Analytics.Params params) {
        record(context, "app", "launch", "tech", params, false);
    }

    public static void trackPageStart(Context context, String page) {
        trackFragmentStart(page);
    }

    public static synchronized void trackFragmentStart(String page) {
        pageStartTimes.put(page, SystemClock.elapsedRealtime());
    }

    /**
     * Logs how long the page was shown, from its start call; a page with no start logs no
     * duration.
     */
    public static void trackPageEnd(Context context, String page, Analytics.Params params, boolean realtime) {
        Analytics.Params end = params != null ? params : Analytics.newParams();
        Long start;
        synchronized (TraceLogger.class) {
            start = pageStartTimes.remove(page);
        }
        if (start != null) {
            end.putParam("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
        }
        record(context, page, "show", "page", end, realtime);
    }

    /** Logs the end of a page that measured its own duration into the parameters. */
    public static void logActivityEnd(Context context, String page, Analytics.Params params, boolean realtime) {
        record(context, page, "show", "page", params, realtime);
    }

    public static void trackFragmentEnd(Context context, String parentPage, String page, Analytics.Params params) {
        Analytics.Params end = params != null ? params : Analytics.newParams();
        end.putParam("parent", parentPage);
        trackPageEnd(context, page, end, false);
    }
}
