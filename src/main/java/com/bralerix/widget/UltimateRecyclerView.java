package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qisiemoji.inputmethod.R;

/**
 * FrameLayout that stacks an AutoMoreRecyclerView and an empty view. The empty view shows a
 * spinner while loading, a message with an action when there is nothing to show, and is hidden
 * once the adapter has data. What the empty view shows is decided by the EmptyViewCallback.
 */
public class UltimateRecyclerView extends FrameLayout {
    protected int padding, paddingTop, paddingBottom, paddingLeft, paddingRight;
    protected boolean clipToPadding;

    protected AutoMoreRecyclerView recyclerView;
    private EmptyViewCallback emptyViewCallback;
    private View emptyView;
    private AutoMoreRecyclerView.LoadMoreAdapter observedAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    public UltimateRecyclerView(Context context) {
        super(context);
        initAttributes(null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        int emptyViewLayout = R.layout.empty_view_empty;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UltimateRecyclerView);
            try {
                padding = (int) a.getDimension(R.styleable.UltimateRecyclerView_recyclerviewPadding, 0);
                paddingTop = (int) a.getDimension(R.styleable.UltimateRecyclerView_recyclerviewPaddingTop, 0);
                paddingBottom = (int) a.getDimension(R.styleable.UltimateRecyclerView_recyclerviewPaddingBottom, 0);
                paddingLeft = (int) a.getDimension(R.styleable.UltimateRecyclerView_recyclerviewPaddingLeft, 0);
                paddingRight = (int) a.getDimension(R.styleable.UltimateRecyclerView_recyclerviewPaddingRight, 0);
                clipToPadding = a.getBoolean(R.styleable.UltimateRecyclerView_recyclerviewClipToPadding, false);
                emptyViewLayout = a.getResourceId(R.styleable.UltimateRecyclerView_recyclerviewEmptyView,
                        R.layout.empty_view_empty);
            } finally {
                a.recycle();
            }
        }

        recyclerView = new AutoMoreRecyclerView(getContext());
        addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the list, so the empty view draws on top of it.
        emptyView = LayoutInflater.from(getContext()).inflate(emptyViewLayout, this, false);
        FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLayoutParams.gravity = Gravity.CENTER;
        addView(emptyView, emptyLayoutParams);

        // A nonzero padding overrides all four sides.
        if (padding != 0) {
            recyclerView.setPadding(padding, padding, padding, padding);
        } else {
            recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        recyclerView.setClipToPadding(clipToPadding);
        // Replaced by any later setEmptyViewCallback call.
        emptyViewCallback = new DefaultEmptyViewCallback();
    }

    /**
     * Puts the view in its first state: the empty view showing progress through the callback
     * set so far. Callers set their callback before this.
     */
    public void setup() {
        showProgress();
    }

    /**
     * Back to the loading state before a reload: load-more off, the adapter's footer reset and
     * the progress shown.
     */
    public void reset() {
        recyclerView.disableLoadMore();
        showProgress();
    }

    /**
     * Follows adapter changes: an empty adapter shows the empty message, one with data hides the
     * empty view.
     */
    private void updateEmptyView() {
        AutoMoreRecyclerView.LoadMoreAdapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter.getDataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyViewCallback.onEmpty(emptyView, getContext().getString(R.string.empty_data));
        } else {
            hideEmptyView();
        }
    }

    public void showProgress() {
        emptyView.setVisibility(View.VISIBLE);
        emptyViewCallback.onLoadingShown(this, emptyView);
    }

    /**
     * Hides the progress and the whole empty view, leaving the list in sight.
     */
    public void hideEmptyView() {
        emptyViewCallback.onLoadingHidden(this, emptyView);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows the empty view with a message and an action; a null listener shows no action.
     */
    public void showEmptyView(CharSequence text, View.OnClickListener listener) {
        emptyView.setVisibility(View.VISIBLE);
        emptyViewCallback.onEmptyAction(emptyView, text, listener);
    }

    public void enableLoadMore() {
        recyclerView.enableLoadMore();
    }

    /**
     * No more pages: scrolling stops asking for more and the footer goes.
     */
    public void disableLoadMore() {
        recyclerView.disableLoadMore();
    }

    /**
     * Sets the listener and turns load-more on, so it is called as the list nears its end.
     */
    public void setOnLoadMoreListener(AutoMoreRecyclerView.OnLoadMoreListener listener) {
        recyclerView.setOnLoadMoreListener(listener);
        recyclerView.enableLoadMore();
    }

    public AutoMoreRecyclerView.LoadMoreAdapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public AutoMoreRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Null detaches the adapter. A new adapter is watched so the empty view follows its data; an
     * empty one leaves the empty view in sight.
     */
    public void setAdapter(AutoMoreRecyclerView.LoadMoreAdapter adapter) {
        recyclerView.setAdapter(adapter);
        if (observedAdapter != null && dataObserver != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyView();
                }
            });
        }
        if (adapter == null || adapter.getDataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyViewCallback(EmptyViewCallback callback) {
        this.emptyViewCallback = callback;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(supportsChangeAnimations);
        }
    }

    public interface EmptyViewCallback {
        void onEmpty(View emptyView, CharSequence text);

        void onEmptyAction(View emptyView, CharSequence text, View.OnClickListener listener);

        void onLoadingShown(UltimateRecyclerView recyclerView, View emptyView);

        void onLoadingHidden(UltimateRecyclerView recyclerView, View emptyView);
    }

    /**
     * Spinner while loading; otherwise the empty layout with the text on its button, which runs
     * the listener or is hidden without one.
     */
    public class DefaultEmptyViewCallback implements EmptyViewCallback {

        @Override
        public void onEmpty(View emptyView, CharSequence text) {
            onEmptyAction(emptyView, text, null);
        }

        @Override
        public void onEmptyAction(View emptyView, CharSequence text, View.OnClickListener listener) {
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
                Button emptyButton = (Button) emptyLayout.findViewById(R.id.empty_btn_empty);
                if (emptyButton != null) {
                    if (listener != null) {
                        emptyButton.setText(text);
                        emptyButton.setOnClickListener(listener);
                        emptyButton.setVisibility(View.VISIBLE);
                    } else {
                        emptyButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onLoadingShown(UltimateRecyclerView recyclerView, View emptyView) {
            View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingHidden(UltimateRecyclerView recyclerView, View emptyView) {
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
