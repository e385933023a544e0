package com.bralerix.news.event;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * One event of the news feed: a page ("openPlatform_active", "layout_app_news", ...), an item
 * ("listpageclick", "web_page_time", ...) and an operation ("click", "show", "time"), with string
 * parameters and an extra JSON object. A realtime event (the "_rt" pages) is handed on at once;
 * the others wait in the log queue for the next flush.
 */
public class NewsEvent {

    private final boolean realtime;
    private final String page;
    private final String item;
    private final String op;
    private final Analytics.Params params = Analytics.newParams();
    private JSONObject extra;

    public NewsEvent(String page, String item, String op) {
        this(false, page, item, op);
    }

    public NewsEvent(boolean realtime, String page, String item, String op) {
        this.realtime = realtime;
        this.page = page;
        this.item = item;
        this.op = op;
    }

    public NewsEvent put(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.putParam(key, value);
        }
        return this;
    }

    public NewsEvent setPageId(String pageId) {
        return put("pageId", pageId);
    }

    public NewsEvent setMediaType(String mediaType) {
        return put("mediaType", mediaType);
    }

    public NewsEvent setTraceUri(String traceUri) {
        return put("traceUri", traceUri);
    }

    public NewsEvent setChannel(String channel) {
        return put("channel", channel);
    }

    public NewsEvent setPageType(String pageType) {
        return put("pageType", pageType);
    }

    public NewsEvent setStartTime(String startTime) {
        return put("startTime", startTime);
    }

    public NewsEvent setEndTime(String endTime) {
        return put("endTime", endTime);
    }

    public NewsEvent setDuration(String duration) {
        return put("duration", duration);
    }

    public NewsEvent setLoadTime(String loadTime) {
        return put("loadTime", loadTime);
    }

    public NewsEvent setReadTime(String readTime) {
        return put("readTime", readTime);
    }

    public NewsEvent setScrollDepth(String scrollDepth) {
        return put("scrollDepth", scrollDepth);
    }

    public NewsEvent setTitle(String title) {
        return put("title", title);
    }

    public NewsEvent setSource(String source) {
        return put("source", source);
    }

    /** Replaces the extra object, e.g. with the realtime extra of a news item. */
    public NewsEvent setExtra(JSONObject extra) {
        this.extra = extra;
        return this;
    }

    /** Adds one value to the extra object, making it if there is none yet. */
    public NewsEvent putExtra(String key, String value) {
        if (extra == null) {
            extra = new JSONObject();
        }
        try {
            extra.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /** The parameters as logged: the string parameters, then the extra values as "extra". */
    Analytics.Params toParams() {
        Analytics.Params out = Analytics.newParams();
        android.os.Bundle bundle = params.getBundle();
        for (String key : bundle.keySet()) {
            out.putParam(key, bundle.getString(key));
        }
        if (extra != null && extra.length() > 0) {
            out.putParam("extra", extra.toString());
        }
        return out;
    }

    public void send() {
        Context context = AppHelper.getContext();
        if (realtime) {
            TraceLogger.logRealtime(context, page, item, op, toParams());
        } else {
            TraceLogger.logEvent(context, page, item, op, toParams());
        }
    }

    public static void send(NewsEvent event) {
        if (event != null) {
            event.send();
        }
    }

    /** Hands the queued news events on now. */
    public static void flush() {
        LogService service = (LogService) ServiceManager.getService(ServiceCreator.SERVICE_LOG);
        if (service != null) {
            service.flush();
        }
    }
}
