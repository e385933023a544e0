package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose rows can be dragged to reorder and swiped away; the ItemTouchHelper callback
 * asks it which gestures are on and tells it what happened.
 */
public interface TouchAdapter {
    boolean isLongPressDragEnabled();

    boolean isItemViewSwipeEnabled();

    boolean onItemMove(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
