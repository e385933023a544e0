package com.bralerix.news.stats;

import com.bralerix.news.event.NewsEvent;

/**
 * Measures how long the news takes from being opened to its first list on screen. The host marks
 * the start when the user opens the news; the pager records one sample when the list is shown and
 * clears the start, so each opening gives at most one sample.
 */
public class LoadTimeStats {

    private static volatile long requestStartTime;

    public static void markRequestStart() {
        requestStartTime = System.currentTimeMillis();
    }

    public static long getRequestStartTime() {
        return requestStartTime;
    }

    public static void clearRequestStartTime() {
        requestStartTime = 0;
    }

    /** Logs one load time, in milliseconds. */
    public static void recordLoadDuration(long duration) {
        NewsEvent event = new NewsEvent("openPlatform_active", "load_time", "time");
        event.setDuration(String.valueOf(duration));
        NewsEvent.send(event);
    }
}
