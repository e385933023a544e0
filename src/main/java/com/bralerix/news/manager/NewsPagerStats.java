package com.bralerix.news.manager;

import android.view.View;

import com.bralerix.news.event.NewsEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of the news feed being on screen, for the app's news tab (inApp) and for the
 * keyboard's news, each on its own. Playing items hear when the feed stops (onPause) and comes
 * back (onResume); item views hear onHide when the tab they belong to is left. A session runs
 * from a tab's start to its end and is logged with its duration.
 */
public class NewsPagerStats {

    /** An item that plays media and must follow the feed's start and stop. */
    public interface PlaybackListener {
        void onPause();

        void onResume();
    }

    /** An item view of one tab, hidden when that tab is left. */
    public interface VisibilityListener {
        String getPagerName();

        View getItemView();

        void onHide(int oldState, View view);
    }

    private static final NewsPagerStats INSTANCE = new NewsPagerStats();

    private final Side app = new Side();
    private final Side keyboard = new Side();

    private static class Side {
        final List<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<>();
        final List<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();
        boolean started;
        String currentPager;
        long sessionStart;
    }

    public static NewsPagerStats getInstance() {
        return INSTANCE;
    }

    private Side side(boolean inApp) {
        return inApp ? app : keyboard;
    }

    public void register(boolean inApp, PlaybackListener listener) {
        List<PlaybackListener> list = side(inApp).playbackListeners;
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(boolean inApp, PlaybackListener listener) {
        side(inApp).playbackListeners.remove(listener);
    }

    public void register(boolean inApp, VisibilityListener listener) {
        List<VisibilityListener> list = side(inApp).visibilityListeners;
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(boolean inApp, VisibilityListener listener) {
        side(inApp).visibilityListeners.remove(listener);
    }

    /** The feed comes on screen: playing items resume. */
    public void onStart(boolean inApp) {
        Side side = side(inApp);
        if (!side.started) {
            side.started = true;
            for (PlaybackListener listener : side.playbackListeners) {
                listener.onResume();
            }
        }
    }

    /** The feed leaves the screen: playing items pause. */
    public void onStop(boolean inApp) {
        Side side = side(inApp);
        if (side.started) {
            side.started = false;
            for (PlaybackListener listener : side.playbackListeners) {
                listener.onPause();
            }
        }
    }

    public void onPageResume(boolean inApp) {
        onStart(inApp);
    }

    public void onPagePause(boolean inApp) {
        onStop(inApp);
    }

    /** In the app, the news tab was selected in the navigation. */
    public void setNewsSelected(boolean selected) {
        if (selected) {
            onStart(true);
        } else {
            onStop(true);
        }
    }

    /** In the app, another tab than the news was selected in the navigation. */
    public void setOtherSelected(boolean selected) {
        setNewsSelected(!selected);
    }

    /** A tab comes on screen: the items of every other tab of the same side are hidden. */
    public void onPagerStart(boolean inApp, String pagerName) {
        Side side = side(inApp);
        side.currentPager = pagerName;
        for (VisibilityListener listener : side.visibilityListeners) {
            if (pagerName == null || !pagerName.equals(listener.getPagerName())) {
                listener.onHide(0, listener.getItemView());
            }
        }
    }

    /** A tab leaves the screen: its items are hidden. */
    public void onPagerEnd(boolean inApp, String pagerName) {
        Side side = side(inApp);
        for (VisibilityListener listener : side.visibilityListeners) {
            if (pagerName != null && pagerName.equals(listener.getPagerName())) {
                listener.onHide(0, listener.getItemView());
            }
        }
        if (pagerName != null && pagerName.equals(side.currentPager)) {
            side.currentPager = null;
        }
    }

    public void onSessionStart(boolean inApp) {
        side(inApp).sessionStart = System.currentTimeMillis();
    }

    /** Logs the session that onSessionStart opened, with its start, end and duration. */
    public void onSessionEnd(boolean inApp) {
        Side side = side(inApp);
        if (side.sessionStart <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        NewsEvent event = new NewsEvent(inApp ? "layout_app_news" : "openPlatform_active", "session", "time");
        event.setStartTime(String.valueOf(side.sessionStart));
        event.setEndTime(String.valueOf(now));
        event.setDuration(String.valueOf(now - side.sessionStart));
        NewsEvent.send(event);
        side.sessionStart = 0;
    }
}
