/*
 * Runs a keyboard panel built around a RecyclerView list, with a progress wheel and an error view
 * stacked in the same inflated layout. Subclasses supply the layout manager, the adapter, an
 * analytics layout name and onEmptyState, which showContent and the retry path call whenever the
 * list has no items. The show and hide helpers switch between list, loading and error states, and
 * showContent does nothing while the error view is visible. A retry from the error view runs
 * hideError, showLoading and onEmptyState in that order, and reset hides all three children and
 * logs the pending load-time event once.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.GifScrollListener;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.widget.ProgressWheel;
import com.qisiemoji.inputmethod.R;

public abstract class SearchBaseView extends FrameLayout
        implements LifecycleView, ErrorView.OnRetryListener, GifScrollListener {

    /**
     * Start of the current load, cleared to 0 by reset.
     */
    protected long loadStartTime = 0;
    protected boolean scrollToLast = false;
    /**
     * Load-time parameters; reset logs them only when the bundle is non-empty and getKAELayout is
     * non-empty, then drops them.
     */
    protected Analytics.Params tracker;
    /**
     * Last tint passed to setColor; white until then.
     */
    protected int color = Color.WHITE;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView recyclerView;
    /**
     * Optional listener that receives every scroll state change forwarded from the RecyclerView.
     */
    private GifScrollListener scrollListener;

    protected ErrorView errorView;
    private ProgressWheel progressWheel;

    public SearchBaseView(Context context) {
        super(context);
        // Inflated without attaching to the root so it can be added explicitly on the next line.
        final View content = LayoutInflater.from(context).
                inflate(R.layout.keyboard_search_base_view, this, false);
        addView(content);
        progressWheel = (ProgressWheel) content.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        errorView = (ErrorView) content.findViewById(R.id.error);

        // The adapter is only created here; it reaches the RecyclerView through attachAdapter or
        // ensureAdapter.
        this.adapter = createAdapter(context);
        recyclerView.setLayoutManager(createLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Requests a garbage collection each time scrolling settles, before the state
                    // is forwarded.
                    System.gc();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
    }

    public abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    public abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context);

    /**
     * Targets the last item: an adapter with 5 items scrolls to position 4, and a null adapter
     * gives position 0.
     */
    public void scrollToBottom() {
        int lastPosition = 0;
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            lastPosition = adapter.getItemCount() - 1;
        }
        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
            getRecyclerView().scrollToPosition(lastPosition);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // do nothing
    }

    @Override
    public void onRetry(ErrorView errorView) {
        // Only retries raised by this view's own error view are handled; retries from any other
        // ErrorView are ignored.
        if (errorView.equals(this.errorView)) {
            onRetry2(errorView);
        }
    }

    protected void clearMemory() {
        try {
            // Clears Glide's in-memory cache; any exception is printed and swallowed so the caller
            // continues.
            Glide.get(AppHelper.getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {
        // do nothing
    }

    protected void onRetry2(ErrorView errorView) {
        // Error is hidden and the wheel shown before onEmptyState so the subclass starts its load
        // from the loading state.
        hideError();
        showLoading();
        onEmptyState();
    }

    @Override
    public void attachAdapter() {
        this.recyclerView.setAdapter(adapter);
    }

    protected void refreshAdapter() {
        // Only adapters implementing Refreshable are refreshed; any other adapter is left
        // untouched.
        if (adapter instanceof Refreshable) {
            ((Refreshable) adapter).refresh();
        }
    }

    @Override
    public void showContent() {
        // While an error is shown the content stays hidden, so the error view persists until a
        // retry or reset.
        if (this.errorView.getVisibility() != VISIBLE) {
            // The adapter is attached first so the item count below comes from the adapter the
            // list really uses.
            ensureAdapter();
            // An empty adapter triggers a load via onEmptyState, yet the list is still made
            // visible below.
            if (this.adapter.getItemCount() == 0) {
                showLoading();
                onEmptyState();
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void reset() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // Logs the load time only once per reset, because the tracker is cleared straight after.
        if (tracker != null && tracker.getBundle().size() > 0 && !TextUtils.isEmpty(getKAELayout())) {
            TraceLogger.logEvent(getContext(), getKAELayout(), "load_time", "page", tracker);
        }
        tracker = null;
        loadStartTime = 0;
    }

    @Override
    public void setKeyboardActionListener(ActionListener listener) {
        // do nothing
    }

    /**
     * Showing the wheel also hides the error view, so the two are never visible together through
     * this path.
     */
    public void showLoading() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
        hideError();
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return this.adapter;
    }

    protected abstract String getKAELayout();

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void hideLoading() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    protected void showError() {
        hideLoading();
        getRecyclerView().setVisibility(View.GONE);
        // Passes this view as the retry listener, so a retry tap comes back through onRetry.
        errorView.showNetworkError(this);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void showEmpty() {
        hideLoading();
        getRecyclerView().setVisibility(View.GONE);
        errorView.showEmptyContent();
        errorView.setVisibility(View.VISIBLE);
    }

    protected void showRecyclerOnly() {
        hideLoading();
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    protected void hideError() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the adapter, then detaches it; the same adapter instance stays in the field so
     * ensureAdapter can attach it again.
     */
    public void release() {
        refreshAdapter();
        this.recyclerView.setAdapter(null);
    }

    public void ensureAdapter() {
        // Acts only when the list has no adapter, and creates a new one only if the field is null,
        // so an existing adapter is reused.
        if (this.recyclerView != null && this.recyclerView.getAdapter() == null) {
            if (adapter == null) {
                adapter = createAdapter(getContext());
            }
            recyclerView.setAdapter(adapter);
        }
    }

    protected abstract void onEmptyState();

    public void setColor(int color) {
        this.color = color;
        if (errorView != null) {
            errorView.setColor(color);
        }
        if (progressWheel != null) {
            // Tints the indeterminate wheel drawable with SRC_ATOP so its shape keeps its alpha
            // but takes the new color.
            progressWheel.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setOnScrollListener(GifScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollToLast(boolean scrollToLast) {
        this.scrollToLast = scrollToLast;
    }

    /**
     * Implemented by adapters that need a refresh before release detaches them.
     */
    public interface Refreshable {
        void refresh();
    }
}
