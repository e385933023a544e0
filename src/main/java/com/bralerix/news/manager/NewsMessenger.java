package com.bralerix.news.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries NewsMsg requests from the news views to the host that shows the news (it registers a
 * Listener). send delivers at once on the caller's thread; post delivers later on the main thread,
 * after the click that made the request has been handled. It also keeps the source the news was
 * opened from, which detail pages report.
 */
public class NewsMessenger {

    public interface Listener {
        void onNewsMsg(NewsMsg msg);
    }

    private static final NewsMessenger INSTANCE = new NewsMessenger();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String source;

    public static NewsMessenger getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void send(NewsMsg msg) {
        if (msg == null) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onNewsMsg(msg);
        }
    }

    public void post(final NewsMsg msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(msg);
            }
        });
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The source the news was opened from, passed on to the detail page as its key_source. */
    public String getDetailExtra() {
        return source;
    }
}
