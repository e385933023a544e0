/*
 * Checks that a NewsUltimateRecyclerView whose adapter reports no data hides the loading spinner
 * and shows its empty message once the adapter notifies a change. The adapter built in the test
 * has zero data items, so the only thing that changes the view's state is the notification sent
 * after showLoading.
 */
package com.bralerix.widget;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A news list that finishes loading with no items swaps its spinner for the empty message. */
@RunWith(RobolectricTestRunner.class)
public class NewsUltimateRecyclerViewTest {

    @Test
    public void emptyResultReplacesLoadingSpinner() {
        NewsUltimateRecyclerView list = new NewsUltimateRecyclerView(RuntimeEnvironment.getApplication());
        // A layout manager is set before the adapter, as a RecyclerView needs one to lay out rows.
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The adapter reports zero data items; its holders are plain views because no row is ever
        // bound.
        NewsAutoMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder> adapter =
                new NewsAutoMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder>() {
                    @Override
                    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
                        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                        };
                    }

                    @Override
                    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }

                    @Override
                    public int getDataCount() {
                        return 0;
                    }
                };
        list.setAdapter(adapter);
        // showLoading puts the empty view in its loading state, which shows the spinner.
        list.showLoading();
        View emptyView = list.getEmptyView();
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.progress_bar).getVisibility());

        // The change notification makes the list check its data count again; with zero items it
        // switches to the empty message.
        adapter.notifyDataSetChanged();

        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.progress_bar).getVisibility());
        // The spinner and the empty message share the empty view, and only the message stays
        // visible.
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_layout_empty).getVisibility());
    }
}
