package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal row of tabs for a ViewPager. A tapped tab is reported to the listener as chosen by
 * the user; setCurrentItem, called when the pager moves, reports it as not chosen by the user and
 * scrolls the tab into view.
 */
public class RecyclerViewIndicator extends RecyclerView implements IndicatorAdapter.OnTabClickListener {

    public interface IndicatorSelectListener {
        void onIndicatorSelected(IndicatorItem item, int position, boolean userSelected);
    }

    private IndicatorAdapter indicatorAdapter;
    private IndicatorSelectListener listener;

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setAdapter(IndicatorAdapter adapter) {
        this.indicatorAdapter = adapter;
        if (adapter != null) {
            adapter.setOnTabClickListener(this);
        }
        super.setAdapter(adapter);
    }

    public void setListener(IndicatorSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int position) {
        select(position, false);
        smoothScrollToPosition(position);
    }

    @Override
    public void onTabClick(int position) {
        select(position, true);
    }

    private void select(int position, boolean userSelected) {
        if (indicatorAdapter == null || position < 0 || position >= indicatorAdapter.getItemCount()) {
            return;
        }
        if (listener != null) {
            listener.onIndicatorSelected(indicatorAdapter.getItemAt(position), position, userSelected);
        } else {
            indicatorAdapter.setSelectedPosition(position);
        }
    }
}
