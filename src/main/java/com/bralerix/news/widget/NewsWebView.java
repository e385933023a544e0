package com.bralerix.news.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bralerix.news.web.ApiServiceInjecter;

/**
 * A web view that shows one news page and measures how it is read: when it was shown, how long
 * it took to load, and how far down it was scrolled (in percent of the page).
 */
public class NewsWebView extends WebView {

    /** How one showing of a page went, reported when the page is left. */
    public static class PageEvent {
        private final String url;
        private final long start;
        private final long end;
        private final long loadTime;
        private final int scrollDepth;

        PageEvent(String url, long start, long end, long loadTime, int scrollDepth) {
            this.url = url;
            this.start = start;
            this.end = end;
            this.loadTime = loadTime;
            this.scrollDepth = scrollDepth;
        }

        public String getUrl() {
            return url;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public long getLoadTime() {
            return loadTime;
        }

        /** The time the page was shown, less its loading. */
        public long getReadTime() {
            return Math.max(0, end - start - loadTime);
        }

        public int getScrollDepth() {
            return scrollDepth;
        }
    }

    private String initialUrl;
    private ApiServiceInjecter apiServiceInjecter;
    private long shownTime;
    private long loadTime;
    private int scrollDepth;

    public NewsWebView(Context context, String initialUrl) {
        super(context);
        this.initialUrl = initialUrl;
        init();
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public String getInitialUrl() {
        return initialUrl;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            initialUrl = url;
            loadTime = 0;
            scrollDepth = 0;
        }
        super.loadUrl(url);
    }

    public void setupApiServiceInjecter(ApiServiceInjecter injecter) {
        apiServiceInjecter = injecter;
    }

    public ApiServiceInjecter getApiServiceInjecter() {
        return apiServiceInjecter;
    }

    public void executeScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && script.startsWith("javascript:")) {
            evaluateJavascript(script.substring("javascript:".length()), null);
        } else {
            loadUrl(script);
        }
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /** The page comes on screen: its reading starts. */
    public void onShown() {
        shownTime = System.currentTimeMillis();
    }

    /** The page leaves the screen: how it went since onShown, or null when it wasn't shown. */
    public PageEvent takePageEvent() {
        if (shownTime <= 0) {
            return null;
        }
        long now = System.currentTimeMillis();
        String url = getUrl() != null ? getUrl() : initialUrl;
        PageEvent event = new PageEvent(url, shownTime, now, loadTime, scrollDepth);
        shownTime = 0;
        return event;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int pageHeight = (int) (getContentHeight() * getScale());
        if (pageHeight > 0) {
            int depth = Math.min(100, 100 * (t + getHeight()) / pageHeight);
            scrollDepth = Math.max(scrollDepth, depth);
        }
    }
}
