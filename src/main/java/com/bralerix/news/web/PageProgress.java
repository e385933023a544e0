package com.bralerix.news.web;

/**
 * The loading of one web view's page: when it started, and how long it took once it finished.
 */
public class PageProgress {

    private long startTime;
    private long loadTime;

    public void onPageStarted() {
        startTime = System.currentTimeMillis();
        loadTime = 0;
    }

    public void onPageFinished() {
        if (startTime > 0 && loadTime == 0) {
            loadTime = System.currentTimeMillis() - startTime;
        }
    }

    /** Milliseconds the page took to load; 0 while it loads. */
    public long getLoadTime() {
        return loadTime;
    }
}
