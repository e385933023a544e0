/*
 * Loads the category layout list from the default API and shows it in a grid. onViewCreated
 * installs a GridLayoutManager and the adapter and shows progress. onActivityCreated then calls
 * onRetry, which enqueues the request and hands the call to addTask. A successful response goes to
 * showGroups, which turns the items into grid entries for the adapter; failures go to showError.
 * The fragment lifecycle runs onViewCreated before onActivityCreated, so the layout manager is in
 * place before any response is handled.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutItem;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.ItemClickListener;
import com.bralerix.ui.adapter.LayoutAdapter;
import com.bralerix.util.LayoutEntries;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseCategoryFragment implements ItemClickListener {

    /**
     * Holds a copy of the last non-empty item list. It is cleared and refilled on each successful
     * load, so repeated retries replace the items rather than appending to them.
     */
    List<LayoutItem> groups = new ArrayList<>();
    LayoutAdapter categoryAdapter;

    /**
     * 根据返回的json数据，构造页面显示所采用的数据
     *
     * @param layoutItems 网络返回的json对应的列表数据
     */
    private synchronized void showGroups(List<LayoutItem> layoutItems) {
        // A null or empty list shows the empty-data message. The context check is there because
        // the callback can arrive after the fragment is detached, and getString needs an attached
        // context.
        if (layoutItems == null || layoutItems.size() == 0) {
            if (getContext() != null) {
                showError(getString(R.string.empty_data));
            }
        } else {
            groups.clear();
            groups.addAll(layoutItems);
            if (groups.size() == 0) {
                showError(getString(R.string.no_more_data));
            } else {
                // The cast relies on onViewCreated having installed a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The span count is passed in so LayoutEntries can lay the items out per grid row.
                List<LayoutItemEntry> entries = LayoutEntries.build(groups, layoutManager.getSpanCount(), "themegroup");
                if (categoryAdapter != null) {
                    categoryAdapter.setData(entries);
                }
            }
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Each retry creates a new call. addTask keeps a handle to it in the base fragment.
        final retrofit2.Call<ResultData<LayoutList>> call = RequestManager.getInstance().getDefaultApi().getCategoryLayout();
        call.enqueue(new RequestManager.ResponseCallback<ResultData<LayoutList>>() {

            @Override
            public void onSuccess(retrofit2.Response<ResultData<LayoutList>> call, ResultData<LayoutList> response) {
                // The response body is used as it arrives. An empty list is caught inside
                // showGroups.
                showGroups(response.data.layoutList);
            }

            @Override
            public void onClientError(retrofit2.Response<ResultData<LayoutList>> call, RequestManager.Error error, String message) {
                super.onClientError(call, error, message);
                showError(message);
            }

            @Override
            public void onNetworkError(IOException e) {
                if (getContext() != null) {
                    showError(getString(R.string.connection_error_network));
                }
            }
        });
        addTask(call);
    }

    @Override
    protected String getCategoryName() {
        return "tab_category";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_category);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_local_theme;
    }

    @Override
    protected int getCategoryType() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, once onViewCreated has set up the recycler view and the
        // adapter.
        onRetry();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_emoji_span_count));
        recyclerView.setLayoutManager(layoutManager);
        if (AppConfig.IS_PARTNER_BUILD) {
            NetworkUtils.isAdEnabled("kika_theme_native");
        }
        categoryAdapter = new LayoutAdapter(getContext(), "tab_category");
        categoryAdapter.setAdListener(new LayoutAdapter.AdListener2("theme_online"));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes two spans and every other position takes one. With a span count
                // of 2, the first item fills a whole row and the rest sit two to a row.
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setAdapter(categoryAdapter);

        // Progress stays visible until a response or an error replaces it.
        recyclerView.showProgress();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemButtonClick(View view, int position) {

    }
}
