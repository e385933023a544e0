package com.bralerix.news.web;

import android.text.TextUtils;
import android.webkit.WebView;

import com.bralerix.news.bridge.ScriptBuilder;
import com.bralerix.news.data.request.UrlConstants;

/**
 * Tells a loaded news page where the news service is (window.newsApiBase), so that the page's
 * own scripts ask the same server as the app. Without a url of its own it gives the news feed's.
 */
public class ApiServiceInjecter {

    private final WebView webView;
    private final String apiBase;

    public ApiServiceInjecter(WebView webView, String apiBase) {
        this.webView = webView;
        this.apiBase = !TextUtils.isEmpty(apiBase) ? apiBase
                : UrlConstants.SMART_FEED_URL.substring(0, UrlConstants.SMART_FEED_URL.indexOf("push_news/"));
    }

    /** Runs once a page has loaded. */
    public void inject() {
        webView.loadUrl("javascript:window.newsApiBase=" + org.json.JSONObject.quote(apiBase) + ";"
                + ScriptBuilder.buildScript("onNewsApiReady").substring("javascript:".length()));
    }
}
