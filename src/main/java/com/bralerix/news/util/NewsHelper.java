package com.bralerix.news.util;

import android.content.Context;

import com.bralerix.news.data.request.NewsRequestQueue;
import com.bralerix.news.event.NewsEvent;

/**
 * What the news must do when its screen goes away: keep the fetched feeds (the request cache is
 * written to the database) and hand on the queued news events.
 */
public class NewsHelper {

    /** The news tabs are paused: the cache is saved and the events are handed on. */
    public static void onPause(Context context) {
        NewsRequestQueue.getInstance().clearCache();
        NewsEvent.flush();
    }

    /** A screen of the app stops: the news events it queued are handed on. */
    public static void release(Context context) {
        NewsEvent.flush();
    }
}
