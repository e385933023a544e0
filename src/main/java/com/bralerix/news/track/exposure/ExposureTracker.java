package com.bralerix.news.track.exposure;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells which rows of a list the user sees. A row counts as shown while at least half of its
 * height is inside the list; the listener hears when a row's adapter position becomes shown and
 * when it stops being shown. The list is checked after every scroll and every layout.
 */
public class ExposureTracker {

    public interface ItemExposureListener {
        void onItemShown(int position);

        void onItemHidden(int position);
    }

    private final RecyclerView recyclerView;
    private final Set<Integer> shown = new HashSet<>();
    private ItemExposureListener listener;

    public ExposureTracker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                check();
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                check();
            }
        });
    }

    public void setListener(ItemExposureListener listener) {
        this.listener = listener;
    }

    private boolean isShown(View child) {
        int height = child.getHeight();
        if (height <= 0 || !recyclerView.isShown()) {
            return false;
        }
        Rect list = new Rect(0, 0, recyclerView.getWidth(), recyclerView.getHeight());
        int top = Math.max(list.top, child.getTop());
        int bottom = Math.min(list.bottom, child.getBottom());
        return (bottom - top) * 2 >= height;
    }

    /** Compares the rows shown now with those shown at the last check and reports the changes. */
    public void check() {
        Set<Integer> now = new HashSet<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isShown(child)) {
                now.add(position);
            }
        }
        Set<Integer> hidden = new HashSet<>(shown);
        hidden.removeAll(now);
        Set<Integer> appeared = new HashSet<>(now);
        appeared.removeAll(shown);
        shown.clear();
        shown.addAll(now);
        if (listener == null) {
            return;
        }
        for (int position : hidden) {
            listener.onItemHidden(position);
        }
        for (int position : appeared) {
            listener.onItemShown(position);
        }
    }
}
