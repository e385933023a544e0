package com.bralerix.news.track.exposure;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells single item views (a playing gif, say) when they come into view and leave it. An item
 * counts as shown while at least half of its view is on screen; onShow gets the visible share in
 * percent, onHide the share it had. Items register for the app's news (inApp) or the keyboard's,
 * and are checked whenever their view scrolls or is laid out.
 */
public class ExposureTracker2 {

    public interface ExposureListener {
        View getItemView();

        void onShow(int visibleArea, View view);

        void onHide(int oldState, View view);
    }

    private static final ExposureTracker2 INSTANCE = new ExposureTracker2();

    /** Per registered item: its last visible share (-1 = not shown) and its view hooks. */
    private final Map<ExposureListener, Entry> appItems = new HashMap<>();
    private final Map<ExposureListener, Entry> keyboardItems = new HashMap<>();

    public static ExposureTracker2 getInstance() {
        return INSTANCE;
    }

    private class Entry implements ViewTreeObserver.OnScrollChangedListener,
            ViewTreeObserver.OnGlobalLayoutListener {
        final ExposureListener listener;
        final View view;
        int visible = -1;

        Entry(ExposureListener listener) {
            this.listener = listener;
            this.view = listener.getItemView();
        }

        @Override
        public void onScrollChanged() {
            check(this);
        }

        @Override
        public void onGlobalLayout() {
            check(this);
        }
    }

    private Map<ExposureListener, Entry> items(boolean inApp) {
        return inApp ? appItems : keyboardItems;
    }

    public void register(boolean inApp, ExposureListener listener) {
        Map<ExposureListener, Entry> items = items(inApp);
        if (listener == null || items.containsKey(listener) || listener.getItemView() == null) {
            return;
        }
        Entry entry = new Entry(listener);
        items.put(listener, entry);
        ViewTreeObserver observer = entry.view.getViewTreeObserver();
        observer.addOnScrollChangedListener(entry);
        observer.addOnGlobalLayoutListener(entry);
        check(entry);
    }

    public void unregister(boolean inApp, ExposureListener listener) {
        Entry entry = items(inApp).remove(listener);
        if (entry != null) {
            ViewTreeObserver observer = entry.view.getViewTreeObserver();
            observer.removeOnScrollChangedListener(entry);
            observer.removeOnGlobalLayoutListener(entry);
        }
    }

    /** The share of the view on screen, in percent. */
    static int visibleArea(View view) {
        int area = view.getWidth() * view.getHeight();
        Rect rect = new Rect();
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        return (int) (100L * rect.width() * rect.height() / area);
    }

    private void check(Entry entry) {
        int area = visibleArea(entry.view);
        if (area >= 50 && entry.visible < 0) {
            entry.visible = area;
            entry.listener.onShow(area, entry.view);
        } else if (area < 50 && entry.visible >= 0) {
            int old = entry.visible;
            entry.visible = -1;
            entry.listener.onHide(old, entry.view);
        }
    }
}
