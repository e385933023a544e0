/*
 * Extends RecyclerView so that scrolling near the end of the list asks a listener for more data.
 * It also shows a progress-bar footer while that data is awaited. enableLoadMore installs a scroll
 * listener that sets the view's loading flag, turns on the adapter's spinner and calls onLoadMore.
 * When the adapter later reports a data change, the observer installed by setAdapter clears that
 * flag and shows or hides the spinner. Set the listener before enabling load-more, because
 * onScrolled calls it directly. The footer row itself only appears after the adapter's
 * enableFooter has been called.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qisiemoji.inputmethod.R;

public class AutoMoreRecyclerView extends RecyclerView {

    private OnLoadMoreListener loadMoreListener;
    /**
     * Number of remaining rows that triggers a load, and the minimum data count for which the
     * spinner stays shown; setOnLoadMoreListener also uses 3.
     */
    private int threshold = 3;
    private OnScrollListener scrollListener;
    private LoadMoreAdapter loadMoreAdapter;
    private AdapterDataObserver dataObserver;
    /**
     * Set when a load is requested so that further scroll events don't request again; only
     * refreshLoadMoreState clears it, on the next adapter data change.
     */
    private boolean loading = false;

    public AutoMoreRecyclerView(Context context) {
        super(context);
    }

    public AutoMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on every adapter data change. It reopens scroll-triggered loading and decides the
     * spinner state, but only while load-more is enabled. With threshold 3, a data count of 2
     * hides the spinner and a count of 5 shows it.
     */
    private void refreshLoadMoreState() {
        if (loadMoreAdapter != null) {
            if (loading) {
                loading = false;
            }
            if (scrollListener != null) {
                int count = loadMoreAdapter.getDataCount();
                if (count >= threshold) {
                    loadMoreAdapter.startLoading();
                } else {
                    loadMoreAdapter.stopLoading();
                }
            }
        }
    }

    /**
     * Replaces any listener installed earlier, so calling this twice doesn't register two
     * triggers.
     */
    public void enableLoadMore() {
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }

        scrollListener = new OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!loading) {
                    // Item count from the layout manager, which includes the footer row when the
                    // adapter has it enabled.
                    int totalItemCount = getLayoutManager().getItemCount();
                    int firstVisibleItem = 0;
                    int[] firstVisibleItems = null;

                    // Request more items once the remaining item count drops to the threshold
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        // Takes the last visible position of the first span only. The distance is
                        // compared with threshold times the span count, so with 2 spans and
                        // threshold 3 a load starts once 6 or fewer rows remain past that
                        // position.
                        firstVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions((int[]) null);
                        firstVisibleItem = firstVisibleItems[0];
                        if ((totalItemCount - firstVisibleItem) <= threshold * ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()) {
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.startLoading();
                            }
                            loading = true;
                            loadMoreListener.onLoadMore(AutoMoreRecyclerView.this, totalItemCount - 1);
                        }
                    } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        // For example, with 20 items, last visible position 17 and threshold 3,
                        // the gap is 3, so a load starts and onLoadMore receives 19.
                        // GridLayoutManager is tested before LinearLayoutManager because it is a
                        // subclass of it.
                        if ((totalItemCount - firstVisibleItem) <= threshold) {
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.startLoading();
                            }
                            loading = true;
                            loadMoreListener.onLoadMore(AutoMoreRecyclerView.this, totalItemCount - 1);
                        }
                    } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if ((totalItemCount - firstVisibleItem) <= threshold) {
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.startLoading();
                            }
                            loading = true;
                            loadMoreListener.onLoadMore(AutoMoreRecyclerView.this, totalItemCount - 1);
                        }
                    }
                }
            }
        };
        addOnScrollListener(scrollListener);
    }

    /**
     * Removes the trigger and resets the adapter, which clears its spinner flag and hides the
     * footer row.
     */
    public void disableLoadMore() {
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }
        scrollListener = null;
        if (loadMoreAdapter != null) {
            loadMoreAdapter.reset();
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener listener, int threshold) {
        this.loadMoreListener = listener;
        this.threshold = threshold;
    }

    @Override
    public LoadMoreAdapter getAdapter() {
        return loadMoreAdapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setAdapter(LoadMoreAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            if (loadMoreAdapter != null && dataObserver != null) {
                loadMoreAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            loadMoreAdapter = adapter;
            // The previous observer is unregistered before a new one is registered.
            dataObserver = new AdapterDataObserver() {

                @Override
                public void onChanged() {
                    super.onChanged();
                    refreshLoadMoreState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    refreshLoadMoreState();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    refreshLoadMoreState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    refreshLoadMoreState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    refreshLoadMoreState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    refreshLoadMoreState();
                }
            };
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        setLoadMoreListener(loadMoreListener, 3);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(AutoMoreRecyclerView recyclerView, int currentPage);
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_bottom);
        }
    }

    /**
     * Wraps the subclass's data rows and adds an optional footer at the last position. The footer
     * holds a progress bar whose visibility follows this adapter's own loading flag, which is
     * separate from the view's flag.
     */
    public static abstract class LoadMoreAdapter<VH extends ViewHolder> extends Adapter<ViewHolder> {

        private boolean footerEnabled = false;
        /**
         * View type for data rows when getItemType isn't overridden; it differs from FOOTER_TYPE,
         * and any override must not return FOOTER_TYPE.
         */
        private static final int DEFAULT_TYPE = 0x11000000;
        private static final int FOOTER_TYPE = 0x11000001;
        private View footerView;
        private ProgressViewHolder footerHolder;
        private boolean loading = false;

        public abstract int getDataCount();

        public int getItemType(int position) {
            return DEFAULT_TYPE;
        }

        public abstract VH createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

        public abstract void bindDataViewHolder(VH holder, int position);

        @Override
        public int getItemCount() {
            return getDataCount() + (footerEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with 10 data rows and the footer enabled, the count is 11 and only
            // position 10 gets FOOTER_TYPE.
            if (!footerEnabled || position != getItemCount() - 1) {
                return getItemType(position);
            } else {
                return FOOTER_TYPE;
            }
        }

        public boolean isEmpty() {
            return getDataCount() == 0;
        }

        /**
         * The flag only changes on a real transition, and the last row is rebound so the progress
         * bar's visibility updates without a full refresh.
         */
        public void startLoading() {
            if (!loading) {
                loading = true;
                notifyItemChanged(getItemCount() - 1);
            }
        }

        public void stopLoading() {
            if (loading) {
                loading = false;
                notifyItemChanged(getItemCount() - 1);
            }
        }

        public void reset() {
            loading = false;
            footerEnabled = false;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof ProgressViewHolder) {
                if (loading) {
                    ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
                }
            } else {
                // Every non-footer holder was built by createDataViewHolder, so the cast to VH
                // matches what the subclass created.
                bindDataViewHolder((VH) holder, position);
            }
        }

        /**
         * Only sets the flag and sends no notification, so call it before the data is first shown
         * or follow it with a notify call.
         */
        public void enableFooter() {
            footerEnabled = true;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == FOOTER_TYPE) {
                // Keeps the most recently created footer view and holder in fields.
                footerView = inflater.inflate(R.layout.bottom_progress_bar, parent, false);
                footerHolder = new ProgressViewHolder(footerView);
                viewHolder = footerHolder;
            } else {
                viewHolder = createDataViewHolder(inflater, parent, viewType);
            }
            return viewHolder;
        }
    }
}
