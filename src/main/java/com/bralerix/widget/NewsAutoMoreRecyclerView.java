/*
 * RecyclerView that asks an OnLoadMoreListener for more data when scrolling nears the end of the
 * list. It works with LoadMoreAdapter, which adds an optional progress footer row. enableLoadMore
 * installs a scroll listener: while no load is running, it compares the last visible position with
 * the item count, and on a hit it shows the footer, sets the loading flag and calls the listener.
 * setAdapter registers a data observer whose every callback clears that flag and shows or hides
 * the footer, so the next load can start only after the adapter reports a change.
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

import com.qisiemoji.inputmethod.R;

public class NewsAutoMoreRecyclerView extends RecyclerView {

    private OnLoadMoreListener loadMoreListener;
    /**
     * Used both to toggle the footer and to unregister the old observer in setAdapter.
     */
    private LoadMoreAdapter wrappedAdapter;
    /**
     * Non-null only while load-more is enabled; updateLoadMoreState checks it to decide whether it
     * manages the footer at all.
     */
    private OnScrollListener scrollListener;
    private AdapterDataObserver dataObserver;
    /**
     * Shared by the scroll check and the footer rule; replaced through setLoadMoreListener.
     */
    private int loadMoreThreshold = 3;
    /**
     * Set when a load is requested and cleared only by updateLoadMoreState, that is by any adapter
     * change notification; while it is set, scrolling requests nothing.
     */
    private boolean loadingMore = false;

    public NewsAutoMoreRecyclerView(Context context) {
        super(context);
    }

    public NewsAutoMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsAutoMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from every data-observer callback. It ends the pending load and, only while load-more
     * is enabled, shows the footer when the data holds at least loadMoreThreshold items and hides
     * it otherwise. With threshold 3, two items hide the footer and five show it.
     */
    private void updateLoadMoreState() {
        if (wrappedAdapter != null) {
            if (loadingMore) {
                loadingMore = false;
            }

            if (scrollListener != null) {
                if (wrappedAdapter.getDataCount() >= loadMoreThreshold) {
                    wrappedAdapter.showFooter();
                } else {
                    wrappedAdapter.hideFooter();
                }
            }
        }
    }

    public void enableLoadMore() {
        // Removing the old listener first keeps repeated calls from stacking several listeners
        // that would each request loads.
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }

        scrollListener = new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LayoutManager layoutManager = getLayoutManager();
                if (!loadingMore) {
                    // Taken from the layout manager, so it includes the footer row when the
                    // adapter has one; the listener receives itemCount - 1, the last adapter
                    // position.
                    int itemCount = layoutManager.getItemCount();
                    // ListView/GridViews have built in methods for this
                    // RecyclerView needs methods per LayoutManager..
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        // Each span reports its own last visible position. With 20 items, 2 spans
                        // and positions [16, 17], rem is 3, within 3 * 2 = 6, so a load starts.
                        int[] lastPositions = ((StaggeredGridLayoutManager) recyclerView
                                .getLayoutManager()).findLastVisibleItemPositions((int[]) null);
                        int lastVisibleItem = lastPositions[0];
                        for (int position : lastPositions) {
                            lastVisibleItem = Math.max(lastVisibleItem, position);
                        }
                        // Counts the remaining items from the largest of the returned
                        // positions.
                        int rem = itemCount - lastVisibleItem;

                        if (rem <= loadMoreThreshold * ((StaggeredGridLayoutManager) recyclerView
                                .getLayoutManager()).getSpanCount()) {
                            if (wrappedAdapter != null) {
                                wrappedAdapter.showFooter();
                            }
                            loadingMore = true;
                            // loadMoreListener must already be set here, because it is called
                            // directly.
                            loadMoreListener.onLoadMore(NewsAutoMoreRecyclerView.this, itemCount - 1);
                        }
                    } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        int lastVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager())
                                .findLastVisibleItemPosition();

                        // With 10 items and last visible position 7, 10 - 7 = 3 <= 3 starts a
                        // load; at position 6 the difference of 4 does not.
                        if (itemCount - lastVisibleItem <= loadMoreThreshold) {
                            if (wrappedAdapter != null) {
                                wrappedAdapter.showFooter();
                            }
                            loadingMore = true;

                            loadMoreListener.onLoadMore(NewsAutoMoreRecyclerView.this, itemCount - 1);
                        }
                    } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findLastVisibleItemPosition();

                        if (itemCount - lastVisibleItem <= loadMoreThreshold) {
                            if (wrappedAdapter != null) {
                                wrappedAdapter.showFooter();
                            }
                            loadingMore = true;

                            loadMoreListener.onLoadMore(NewsAutoMoreRecyclerView.this, itemCount - 1);
                        }
                    }
                }
            }
        };

        addOnScrollListener(scrollListener);
    }

    public void disableLoadMore() {
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }
        // Clearing the field also stops updateLoadMoreState from touching the footer.
        scrollListener = null;

        if (wrappedAdapter != null) {
            // Drops the footer row entirely and refreshes the whole list, unlike hideFooter, which
            // only hides the progress bar.
            wrappedAdapter.resetFooter();
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener, int loadMoreThreshold) {
        this.loadMoreListener = loadMoreListener;
        this.loadMoreThreshold = loadMoreThreshold;
    }

    @Override
    public LoadMoreAdapter getAdapter() {
        return wrappedAdapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Order matters: setAdapter(null) unregisters the observer through wrappedAdapter, so the
        // field is cleared only afterwards.
        setAdapter(null);
        wrappedAdapter = null;
    }

    public void setAdapter(LoadMoreAdapter adapter) {
        super.setAdapter(adapter);

        // wrappedAdapter still holds the previous adapter here because it is reassigned only
        // below, so the old observer is removed from the adapter it was registered on.
        if (dataObserver != null) {
            wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
        // Passing null keeps the previous wrappedAdapter. Each non-null call replaces the
        // previously registered observer.
        if (adapter != null) {
            wrappedAdapter = adapter;
            // Every kind of change notification, payload changes included, leads to
            // updateLoadMoreState.
            dataObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateLoadMoreState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    updateLoadMoreState();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    updateLoadMoreState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    updateLoadMoreState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    updateLoadMoreState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    updateLoadMoreState();
                }
            };
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Sets listener when the RecyclerView should load more data.
     * loadMoreListener is invoked when {@code totalItemCount} - {@code lastVisibleItem} <= {@code threshold}.
     * {@code totalItemCount} is the total items in the adapter, {@code lastVisibleItem} is the last visible
     * item in the layout and {@code threshold} is an arbitrary number. Threshold defaulted to 3.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        setLoadMoreListener(loadMoreListener, 3);
    }

    public interface OnLoadMoreListener {
        // Triggered when the list is scrolled close to its end and no load is in progress
        void onLoadMore(NewsAutoMoreRecyclerView recyclerView, int itemsCount);
    }

    /**
     * An adapter with an optional progress footer view
     */
    public static abstract class LoadMoreAdapter<VH extends ViewHolder> extends Adapter<ViewHolder> {
        private View footerView;
        /**
         * Refers to the most recently created footer holder.
         */
        private AutoMoreRecyclerView.ProgressViewHolder footerHolder;
        /**
         * hasFooter decides whether the extra row exists at all; footerVisible only decides
         * whether its progress bar is shown.
         */
        private boolean hasFooter = false;
        private boolean footerVisible = false;

        public abstract VH createItemViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                int viewType);

        public abstract void bindItemViewHolder(VH holder, int position);

        /**
         * Counts data rows only, so a list holding just the footer row is still empty;
         * NewsUltimateRecyclerView uses this to show its empty view.
         */
        public boolean isEmpty() {
            return getDataCount() == 0;
        }

        public abstract int getDataCount();

        /**
         * Default type for every data row; subclasses with several row types override this and
         * must avoid the footer type used in getItemViewType.
         */
        public int getItemType(int position) {
            return 0x11000000;
        }

        @Override
        public int getItemCount() {
            // With 5 data rows and a footer, 6 is returned and position 5 is the footer.
            return getDataCount() + ((hasFooter) ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return (hasFooter && position == getItemCount() - 1) ? 0x11000001 : getItemType(position);
        }

        public void showFooter() {
            if (!footerVisible) {
                footerVisible = true;
                // Rebinds the last position, which is the footer row when hasFooter is set, so
                // onBindViewHolder applies the new visibility.
                notifyItemChanged(getItemCount() - 1);
            }
        }

        public void hideFooter() {
            if (footerVisible) {
                footerVisible = false;
                notifyItemChanged(getItemCount() - 1);
            }
        }

        public void resetFooter() {
            footerVisible = false;
            hasFooter = false;
            notifyDataSetChanged();
        }

        public void enableFooter() {
            // Changes getItemCount without notifying observers, so the row appears only with a
            // later notification.
            hasFooter = true;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footer rows are recognised by holder class rather than by view type; every other
            // holder is cast to VH and bound by the subclass.
            if (holder instanceof AutoMoreRecyclerView.ProgressViewHolder) {
                if (footerVisible) {
                    ((AutoMoreRecyclerView.ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((AutoMoreRecyclerView.ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
                }
            } else {
                bindItemViewHolder((VH) holder, position);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder result;
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            // The footer type inflates the progress-bar layout; the view and holder are kept in
            // fields and overwritten on each creation.
            if (viewType == 0x11000001) {
                footerView = layoutInflater.inflate(R.layout.bottom_progress_bar, parent, false);
                footerHolder = new AutoMoreRecyclerView.ProgressViewHolder(footerView);
                result = footerHolder;
            } else {
                result = createItemViewHolder(layoutInflater, parent, viewType);
            }

            return result;
        }
    }
}
