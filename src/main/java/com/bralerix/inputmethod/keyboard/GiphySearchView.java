package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bumptech.glide.Glide;

/**
 * Giphy page of the sticker board: trending GIFs, or the results for a query. A tap shares the
 * GIF (GiphyGridAdapter).
 */
public class GiphySearchView extends SearchBaseView {
    private String query = "";

    public GiphySearchView(Context context) {
        super(context);
        // The adapter fills in asynchronously; the spinner goes as soon as it reports results.
        getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hideLoading();
            }
        });
    }

    public void search(String query) {
        this.query = query == null ? "" : query;
        showLoading();
        onEmptyState();
    }

    public void onShown() {
        TraceLogger.logEvent(getContext(), "layout_sticker2_giphy_search", "show", "page", Analytics.newParams());
    }

    /**
     * Image loads wait while the grid is flung and resume once it settles.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Glide.with(getContext()).resumeRequests();
        } else {
            Glide.with(getContext()).pauseRequests();
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, 2);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new GiphyGridAdapter(context);
    }

    @Override
    protected String getKAELayout() {
        return "layout_sticker2_giphy_search";
    }

    @Override
    protected void onEmptyState() {
        ((GiphyGridAdapter) getAdapter()).search(query, errorView);
    }
}
