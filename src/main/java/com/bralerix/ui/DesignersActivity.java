/*
 * Lists designers in a two-column grid. onPostCreate runs loadLayouts, which fetches a layout list
 * from the OEM or default API. The list is converted by LayoutEntries.processLayoutList with the
 * grid span count and "designer" before reaching the adapter. DesignersAdapter leaves every view
 * type to LayoutAdapter except 2, which it inflates as a DesignerHolder title row.
 */
package com.bralerix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Call;
import retrofit2.Response;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutAdapter;
import com.bralerix.ui.adapter.holder.BaseLayoutViewHolder;
import com.bralerix.util.LayoutEntries;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class DesignersActivity extends ToolBarActivity {

    private DesignersAdapter adapter;
    private UltimateRecyclerView recyclerView;

    private void loadLayouts() {
        final Call<ResultData<LayoutList>> call;
        if (AppConfig2.OEM_BUILD) {
            // OEM builds use the OEM API's designer list; other builds use the default API.
            call = RequestManager.getInstance().getOemApi().getDesignerList();
        } else {
            call = RequestManager.getInstance().getDefaultApi().getDesigners();
        }

        call.enqueue(new RequestManager.ResponseCallback<ResultData<LayoutList>>() {
            @Override
            public void onSuccess(Response<ResultData<LayoutList>> call, final ResultData<LayoutList> response) {
                // The span count is read from the grid manager set in onCreate, which always runs
                // before onPostCreate. Only success is handled here; errors fall to
                // ResponseCallback's own handling.
                adapter.setData(LayoutEntries.processLayoutList(response.data.layoutList,
                        ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount(), "designer"));
            }
        });
        // Handed to addTask along with the activity's other requests.
        addTask(call);
    }

    @Override
    public String getPageName() {
        return "Designers";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_designers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        adapter = new DesignersAdapter(this, "designer_page");
        // A span of 2 is also the count processLayoutList receives when the data arrives.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSupportsChangeAnimations(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is detached after super.onDestroy, releasing the list's hold on it.
        recyclerView.setAdapter(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadLayouts();
    }

    private static class DesignerHolder extends BaseLayoutViewHolder {

        public AppCompatImageView avatarView;

        public AppCompatTextView titleView;

        public AppCompatTextView actionMoreView;

        /**
         * Looks up the avatar, title and "more" views once per holder for reuse on each bind.
         */
        public DesignerHolder(View itemView) {
            super(itemView);
            avatarView = (AppCompatImageView) itemView.findViewById(R.id.image_avatar);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.text_title);
            actionMoreView = (AppCompatTextView) itemView.findViewById(R.id.text_action_more);
        }

        @Override
        public void bind(final LayoutItemEntry entry) {
            // A null entry leaves the views as they were.
            if (entry != null) {
                titleView.setText(entry.getTitle());
                actionMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the "more" view forwards clicks, passing the bound entry through
                        // dispatchItemClick.
                        dispatchItemClick(v, entry);
                    }
                });
            }
        }
    }

    private class DesignersAdapter extends LayoutAdapter {

        public DesignersAdapter(Context context, String pageKey) {
            // Passes the page key ("designer_page" from onCreate) through to LayoutAdapter.
            super(context, pageKey);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(
                LayoutInflater inflater, ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 2 is the designer title row
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.item_designers_title, parent, false);
                holder = new DesignerHolder(view);
            } else {
                holder = super.createDataViewHolder(inflater, parent, viewType);
            }
            return holder;
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.bindDataViewHolder(holder, position);
        }
    }
}
