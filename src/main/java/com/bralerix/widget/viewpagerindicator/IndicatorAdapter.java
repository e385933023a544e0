/*
 * Holds the tab entries of a horizontal indicator and binds each row as highlighted or dimmed
 * against one selected index. A subclass supplies the look of both states and the item lookup. The
 * indicator registers itself as the tab-click listener, and a tap reports the holder's current
 * adapter position. setSelectedPosition rebinds every row and then calls the subclass hook.
 */
package com.bralerix.widget.viewpagerindicator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of a RecyclerViewIndicator: one row per item, the selected one highlighted and the others
 * dimmed by the subclass. A tap on a tab is handed to the indicator.
 */
public abstract class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced wholesale by setItems; subclasses read it directly and getItemCount reports its
     * size.
     */
    protected final List<IndicatorItem> items = new ArrayList<>();
    /**
     * Starts at 0 and is never range-checked here, so an index past the list simply highlights no
     * row.
     */
    private int selectedPosition = 0;
    private OnTabClickListener tabClickListener;

    interface OnTabClickListener {
        void onTabClick(int position);
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * A null list empties the tabs instead of throwing, and the selected index is left unchanged.
     */
    public void setItems(List<? extends IndicatorItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Every row is rebound because both the old and the new selection change look; the subclass
     * hook runs only after that.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        onPositionChanged(position);
    }

    protected abstract void onPositionChanged(int position);

    protected abstract void highlightItem(IndicatorViewHolder holder, int position);

    protected abstract void dimItem(IndicatorViewHolder holder, int position);

    public abstract IndicatorItem getItemAt(int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof IndicatorViewHolder)) {
            return;
        }
        final IndicatorViewHolder indicatorHolder = (IndicatorViewHolder) holder;
        if (position == selectedPosition) {
            highlightItem(indicatorHolder, position);
        } else {
            dimItem(indicatorHolder, position);
        }
        indicatorHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, so a row that has moved
                // since binding reports where it is now. NO_POSITION, for a row being removed or
                // awaiting layout, is dropped.
                int adapterPosition = indicatorHolder.getAdapterPosition();
                if (tabClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    tabClickListener.onTabClick(adapterPosition);
                }
            }
        });
    }

    public static class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public IndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
