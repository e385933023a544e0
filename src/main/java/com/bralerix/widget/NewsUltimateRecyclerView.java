/*
 * Wraps a NewsAutoMoreRecyclerView in a FrameLayout with an empty view centred over it, and passes
 * adapter, layout manager and load-more setup on to the inner list. initAttributes reads padding,
 * clipping and the empty layout from XML, builds both children and inflates the empty view at
 * once. setAdapter registers a data observer that shows the empty view through the
 * EmptyViewCallback whenever the adapter holds no data rows and hides it otherwise. showLoading
 * lets the callback swap the empty message for a progress bar.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qisiemoji.inputmethod.R;

import java.lang.ref.WeakReference;

public class NewsUltimateRecyclerView extends FrameLayout {
    /**
     * Uniform padding, when non-zero, overrides the four per-side values.
     */
    protected int padding, paddingTop, paddingBottom, paddingLeft, paddingRight;
    protected boolean clipToPadding;

    protected NewsAutoMoreRecyclerView recyclerView;
    private EmptyViewCallback emptyViewCallback;
    private ViewStub emptyViewStub;
    /**
     * Holds the view inflated from the stub; the view hierarchy also holds it as a child.
     */
    private WeakReference<View> emptyViewRef;
    /**
     * The adapter the empty-view observer is registered on, kept so the observer can be removed
     * when the adapter is replaced.
     */
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver emptyViewObserver;

    public NewsUltimateRecyclerView(Context context) {
        super(context);
        initAttributes(null);
    }

    public NewsUltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);

    }

    public NewsUltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Default empty layout, used when no attributes are given or the attribute is absent.
        int emptyViewLayout = R.layout.empty_view_empty;
        if (attrs != null) {
            // Values are read by position in the UltimateRecyclerView styleable; finally recycles
            // the array even if a read throws.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UltimateRecyclerView);
            try {
                padding = (int) a.getDimension(0, 0);
                paddingTop = (int) a.getDimension(1, 0);
                paddingBottom = (int) a.getDimension(2, 0);
                paddingLeft = (int) a.getDimension(3, 0);
                paddingRight = (int) a.getDimension(4, 0);
                clipToPadding = a.getBoolean(6, false);
                emptyViewLayout = a.getResourceId(7, R.layout.empty_view_empty);
            } finally {
                a.recycle();
            }
        } else {
            padding = 0;
            paddingTop = 0;
            paddingLeft = 0;
            paddingRight = 0;
            paddingBottom = 0;
            clipToPadding = false;
        }

        recyclerView = new NewsAutoMoreRecyclerView(getContext());
        addView(recyclerView);

        emptyViewStub = new ViewStub(getContext());
        addView(emptyViewStub);
        FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLayoutParams.gravity = Gravity.CENTER;
        emptyViewStub.setLayoutParams(emptyLayoutParams);
        emptyViewStub.setLayoutResource(emptyViewLayout);

        // For example, padding 8 gives 8 on every side; padding 0 with paddingTop 4 gives
        // (paddingLeft, 4, paddingRight, paddingBottom).
        if (padding != 0) {
            recyclerView.setPadding(padding, padding, padding, padding);
        } else {
            recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        recyclerView.setClipToPadding(clipToPadding);
        // Inflating now puts the empty view in place of the stub. Later setVisibility calls on the
        // stub pass on to that inflated view, which is how updateEmptyView and setAdapter toggle
        // it.
        View emptyView = emptyViewStub.inflate();
        emptyViewRef = new WeakReference<>(emptyView);
        setEmptyViewCallback(new DefaultEmptyViewCallback());
    }

    /**
     * Uses LoadMoreAdapter.isEmpty, which ignores the footer row, so a list with only a footer
     * shows the empty view. Each empty result calls showEmpty again, which replaces any loading
     * state set by showLoading.
     */
    private void updateEmptyView() {
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().isEmpty()) {
                emptyViewStub.setVisibility(View.VISIBLE);
                emptyViewCallback.showEmpty(emptyViewRef.get(), getContext().getString(R.string.empty_data));
            } else {
                emptyViewStub.setVisibility(View.GONE);
            }
        }

    }

    public void disableLoadMore() {
        recyclerView.disableLoadMore();
    }

    public void showLoading() {
        if (emptyViewCallback != null)
            emptyViewCallback.showLoading(this, emptyViewRef.get());
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public View getEmptyView() {
        return emptyViewRef.get();
    }

    /**
     * Get the layout manager
     *
     * @return the layout manager
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public NewsAutoMoreRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(NewsAutoMoreRecyclerView.LoadMoreAdapter adapter) {
        if (observedAdapter != null) {
            // The old observer is removed before the new adapter is set, so a replaced adapter no
            // longer drives the empty view.
            observedAdapter.unregisterAdapterDataObserver(emptyViewObserver);
            observedAdapter = null;
        }
        // NewsAutoMoreRecyclerView.setAdapter registers its own load-more observer on the same
        // adapter, alongside the one added below.
        recyclerView.setAdapter(adapter);

        if (adapter != null) {
            // The base AdapterDataObserver forwards the payload form of onItemRangeChanged to the
            // two-argument form overridden here.
            emptyViewObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    updateEmptyView();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    updateEmptyView();
                }
            };
            // getAdapter returns the LoadMoreAdapter just passed in, so the observer is registered
            // on that adapter.
            observedAdapter = recyclerView.getAdapter();
            observedAdapter.registerAdapterDataObserver(emptyViewObserver);
        }

        // A null or empty adapter shows the empty view at once. A non-empty one hides it here.
        if (adapter == null || adapter.getDataCount() == 0)
            emptyViewStub.setVisibility(VISIBLE);
        else
            emptyViewStub.setVisibility(GONE);
    }

    public void setEmptyViewCallback(EmptyViewCallback callback) {
        this.emptyViewCallback = callback;
    }

    /**
     * Set the layout manager to the recycler
     */
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Set listener when the RecyclerView should load more data
     */
    public void setOnLoadMoreListener(NewsAutoMoreRecyclerView.OnLoadMoreListener listener) {
        // The listener has to be in place before enableLoadMore, since the scroll listener it
        // installs calls it directly; the threshold goes back to 3 here.
        recyclerView.setOnLoadMoreListener(listener);
        recyclerView.enableLoadMore();
    }

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        // The default RecyclerView animator extends SimpleItemAnimator; any other animator is left
        // as it is.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(supportsChangeAnimations);
        }
    }

    public interface EmptyViewCallback {
        void showEmpty(View emptyView, CharSequence text);

        void showLoading(NewsUltimateRecyclerView recyclerView, View emptyView);
    }

    /**
     * An inner class rather than a static one, so each instance keeps a reference to its
     * NewsUltimateRecyclerView.
     */
    public class DefaultEmptyViewCallback implements EmptyViewCallback {

        /**
         * Hides the progress bar and shows the message layout; each lookup is null-checked, so an
         * empty layout lacking any of these ids still works. With no listener the button is
         * hidden.
         */
        private void showEmptyView(View emptyView, CharSequence text, View.OnClickListener listener) {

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
                        emptyButton.setOnClickListener(listener);
                    } else {
                        emptyButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void showEmpty(View emptyView, CharSequence text) {
            // Passes no listener, so this default always hides the empty button.
            showEmptyView(emptyView, text, null);
        }

        @Override
        public void showLoading(NewsUltimateRecyclerView recyclerView, View emptyView) {
            // The reverse of showEmptyView: the message layout is hidden and the progress bar
            // shown.
            View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }

            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
