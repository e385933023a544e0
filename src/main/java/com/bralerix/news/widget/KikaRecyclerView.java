package com.bralerix.news.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bralerix.widget.AutoMoreRecyclerView;

/**
 * The news list: a list that asks for more rows near its end, with the news dividers, and whose
 * rows report clicks on their item.
 */
public class KikaRecyclerView extends AutoMoreRecyclerView {

    public interface OnItemClickListener {
        void onItemClick(Object data);
    }

    public KikaRecyclerView(Context context) {
        super(context);
    }

    public KikaRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KikaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addDivider(NewsItemDecoration divider) {
        addItemDecoration(divider);
    }

    /** A load-more request has been answered: the footer stops spinning and loading may resume. */
    public void loadMoreComplete() {
        LoadMoreAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.stopLoading();
        }
    }
}
