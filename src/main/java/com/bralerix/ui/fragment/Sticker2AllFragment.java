/*
 * Shows the remote sticker store as a paged list and marks groups the user already has. When the
 * view is created it starts a LoadGroupsTask with this fragment as its listener. onGroupsLoaded
 * then stores the local groups' keys as selected and asks for the first page through endPageLog.
 * Each successful page is appended, and the server's next page index is kept in nextPage.
 * Scrolling to the end calls onLoadMore, which requests that index. The detail activity's result,
 * save events and add or remove events keep the adapter's check marks current.
 */
package com.bralerix.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import retrofit2.Call;
import retrofit2.Response;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.model.Sticker2.Stickers;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.Sticker2DetailActivity;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.io.IOException;
import java.util.List;

public class Sticker2AllFragment extends BaseStickerFragment implements StickerSuggestionManager.GroupsLoadedListener, AutoMoreRecyclerView.OnLoadMoreListener {

    /**
     * Page index for the next request, starting at 0 and replaced by the server's nextPage after
     * each successful page; -1 means the server has no more pages.
     */
    private int nextPage = 0;
    private StickerSuggestionManager.LoadGroupsTask loadTask;

    Sticker2StoreAdapter adapter;

    /**
     * Shows progress, enqueues the request and hands the call to addTask, which belongs to the
     * base class; the callbacks below run when the response arrives.
     */
    protected void loadPage(final int page, int pageSize) {
        recyclerView.showProgress();
        Call<ResultData<Stickers>> call = RequestManager.getInstance()
                                                        .getDefaultApi()
                                                        .getStickers(page, pageSize);

        call.enqueue(new RequestManager.ResponseCallback<ResultData<Stickers>>() {

            @Override
            public void onUnauthorized(Response<ResultData<Stickers>> call) {
                super.onUnauthorized(call);
                showEmptyView();
            }

            @Override
            public void onSuccess(Response<ResultData<Stickers>> call,
                                  ResultData<Stickers> result) {
                // An empty page, no further page or a repeated page ends paging
                if (result.data.stickers.size() == 0 || result.data.nextPage == -1 || result.data.nextPage == page) {
                    recyclerView.disableLoadMore();
                }
                // Page 0 starts the list again, so the old rows are cleared first rather than kept
                // alongside duplicates; the clearing waits for the response, so the old list stays
                // on screen until then.
                if (page == 0) {
                    adapter.clearGroups();
                }
                List<StickerGroup> items = result.data.stickers;
                adapter.addGroups(items);
                int size = result.data.stickers.size();
                nextPage = result.data.nextPage;
                // addGroups does not notify, so the range is announced here: with 20 rows already
                // shown and 20 new ones, getDataCount() is 40 and rows 20 to 39 are reported as
                // inserted.
                adapter.notifyItemRangeInserted(adapter.getDataCount() - size, size);

                FragmentActivity activity = getActivity();
                // If the store activity has pushOpened set, the first group of the first non-empty
                // page opens in the detail screen; the flag is reset first, so this happens once,
                // and request code 12288 is matched in onActivityResult.
                if (items.size() > 0 && activity instanceof Sticker2StoreActivity) {
                    if (((Sticker2StoreActivity) activity).pushOpened) {
                        ((Sticker2StoreActivity) activity).pushOpened = false;

                        StickerGroup group = items.get(0);
                        Intent openIntent = Sticker2DetailActivity.newIntent(getContext(), group, adapter.isSelected(group.key));
                        startActivityForResult(openIntent, 12288);
                    }
                }
            }

            @Override
            public void onClientError(Response<ResultData<Stickers>> call,
                                      RequestManager.Error error,
                                      String errorMessage) {
                super.onClientError(call, error, errorMessage);
                showEmptyMessage(errorMessage);
            }

            @Override
            public void onServerError(Response<ResultData<Stickers>> call, String errorMessage) {
                super.onServerError(call, errorMessage);
                showEmptyMessage(errorMessage);
            }

            @Override
            public void onNetworkError(IOException e) {
                super.onNetworkError(e);
                showEmptyMessage(e.getMessage());
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                showEmptyMessage(t.getMessage());
            }
        });
        addTask(call);
    }

    @Override
    public void onDestroy() {
        // Cancels the local-groups load so its callback does not reach the fragment after
        // destruction.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new Sticker2StoreAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A recreated view replaces any load still running from the previous view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StickerSuggestionManager.LoadGroupsTask(getContext(), this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public String getPageName() {
        return "sticker2_store_all";
    }

    @Override
    public void onGroupsLoaded(StickerSuggestionManager.LoadGroupsTask task, List<StickerGroup> groups) {
        // Paging starts only after the local groups are known, so the first page is drawn with the
        // right check marks; the groups are also cached in the shared manager.
        StickerSuggestionManager.getInstance().cacheStickerGroups(groups);
        adapter.setSelectedKeys(groups);
        endPageLog();
    }

    @Override
    protected void endPageLog() {
        // Each call fetches 20 groups; when nextPage is -1 because the last page was reached, the
        // request falls back to page 0, which clears the list and loads it again.
        loadPage(nextPage == -1 ? 0 : nextPage, 20);
    }

    @Override
    public void onLoadMore(AutoMoreRecyclerView view, int itemCount) {
        // itemCount is not used; the next page always comes from nextPage.
        endPageLog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 32768 from the detail screen, with a "group" extra, marks the group as
        // selected and broadcasts the addition.
        if (requestCode == 12288) {
            if (resultCode == 32768) {
                StickerGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    adapter.markSelected(group);
                    broadcastStickerAdded(group);
                }
            }
        }
    }

    @Override
    protected void onStickerAdded(StickerGroup group) {
        super.onStickerAdded(group);
        // Marks the group only and does not broadcast again, unlike onSaveSuccess and
        // onActivityResult.
        adapter.markSelected(group);
    }

    @Override
    public void onSaveSuccess(StickerGroup group) {
        super.onSaveSuccess(group);
        adapter.markSelected(group);
        broadcastStickerAdded(group);
    }

    @Override
    public void onStickerRemoved(StickerGroup group) {
        super.onStickerRemoved(group);
        adapter.unmarkSelected(group);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }
}
