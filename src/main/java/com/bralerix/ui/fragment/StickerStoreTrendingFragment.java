/*
 * Trending page of the sticker store, which pages sticker groups from the server into a
 * Sticker2StoreAdapter. onViewCreated sets up the adapter and load-more listener, and
 * onActivityCreated starts a LoadGroupsTask. When that task finishes, onGroupsLoaded caches the
 * groups, marks them selected, and calls endPageLog to fetch the first page, while onLoadMore
 * fetches the pages after it. Selection marks follow save results, detail-screen results and the
 * add or remove broadcasts.
 */
package com.bralerix.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.io.IOException;
import java.util.List;

public class StickerStoreTrendingFragment extends BaseStickerFragment implements StickerSuggestionManager.GroupsLoadedListener,
        AutoMoreRecyclerView.OnLoadMoreListener {

    /**
     * The list adapter, created anew in each onViewCreated.
     */
    Sticker2StoreAdapter loadTask;
    private StickerSuggestionManager.LoadGroupsTask loadTask2;
    /**
     * Page to request next: 0 at view creation, then the server's nextPage after each success.
     */
    private int nextPage = 0;

    /**
     * Shows progress, enqueues getStickerGroups for the page and size, and passes the call to
     * addTask. Failures and unauthorized replies replace the list with an error or empty view.
     */
    protected void loadPage(int pageId, int pageSize) {
        recyclerView.showProgress();
        final int page = pageId;
        retrofit2.Call<ResultData<Sticker2.Stickers>> call =
                RequestManager.getInstance().getDefaultApi().getStickerGroups(page, pageSize);
        call.enqueue(new RequestManager.ResponseCallback<ResultData<Sticker2.Stickers>>() {
            @Override
            public void onUnauthorized(retrofit2.Response<ResultData<Sticker2.Stickers>> callback) {
                super.onUnauthorized(callback);
                showEmptyView();
            }

            @Override
            public void onSuccess(
                    retrofit2.Response<ResultData<Sticker2.Stickers>> callback,
                    ResultData<Sticker2.Stickers> response) {

                // Load-more stops on an empty page, on nextPage -1, or when the server names the
                // same page again; for example, page 3 answering nextPage 3 would otherwise
                // request page 3 forever.
                if (response.data.stickers.size() == 0 || response.data.nextPage == -1 || response.data.nextPage == page) {
                    recyclerView.disableLoadMore();
                }

                // Page 0 is a fresh load, so old groups are cleared first and a retry does not
                // duplicate them.
                if (page == 0) {
                    loadTask.clearGroups();
                }

                loadTask.addGroups(response.data.stickers);
                int count = response.data.stickers.size();

                nextPage = response.data.nextPage;

                // New groups sit at the end: with 40 existing and 20 added, getDataCount is 60, so
                // the insert starts at 40 with a count of 20.
                loadTask.notifyItemRangeInserted(loadTask.getDataCount() - count, count);
            }

            @Override
            public void onClientError(retrofit2.Response<ResultData<Sticker2.Stickers>> callback,
                                      RequestManager.Error error, String errMsg) {
                super.onClientError(callback, error, errMsg);
                showEmptyMessage(errMsg);
            }

            @Override
            public void onServerError(retrofit2.Response<ResultData<Sticker2.Stickers>> callback,
                                      String errMsg) {
                super.onServerError(callback, errMsg);
                showEmptyMessage(errMsg);
            }

            @Override
            public void onNetworkError(IOException error) {
                super.onNetworkError(error);
                showEmptyMessage(error.getMessage());
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                showEmptyMessage(error.getMessage());
            }
        });
        addTask(call);
    }

    @Override
    public void onGroupsLoaded(StickerSuggestionManager.LoadGroupsTask task,
                               List<Sticker2.StickerGroup> groups) {
        // The first page is requested only after the groups are cached and marked, through
        // endPageLog.
        StickerSuggestionManager.getInstance().cacheStickerGroups(groups);
        loadTask.setSelectedKeys(groups);
        endPageLog();
    }

    @Override
    public void onLoadMore(AutoMoreRecyclerView recyclerView, int itemCount) {
        // Uses the same page size of 20 as endPageLog.
        loadPage(nextPage, 20);
    }

    @Override
    public void onSaveSuccess(Sticker2.StickerGroup stickerGroup) {
        super.onSaveSuccess(stickerGroup);
        // Marks the group here, and the broadcast marks it again in every other sticker fragment
        // through onStickerAdded.
        loadTask.markSelected(stickerGroup);
        broadcastStickerAdded(stickerGroup);
    }

    @Override
    protected void endPageLog() {
        // Reloads from nextPage, or starts again at page 0 when the last reply was -1; the base
        // retry paths call this.
        loadPage(nextPage == -1 ? 0 : nextPage, 20);
    }

    @Override
    public String getPageName() {
        return "sticker2_store_trending";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An earlier task is cancelled before a new one starts.
        if (loadTask2 != null) {
            loadTask2.cancel(true);
        }
        loadTask2 = new StickerSuggestionManager.LoadGroupsTask(getContext(), this);
        loadTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Progress stays visible until the first page arrives.
        recyclerView.showProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // detail screen reports a downloaded group
        if (requestCode == 12288 && resultCode == 32768) {
            Sticker2.StickerGroup group = data.getParcelableExtra(
                    "group");
            if (group != null) {
                loadTask.markSelected(group);
                broadcastStickerAdded(group);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The group-loading task is cancelled with interruption as the fragment is destroyed.
        if (loadTask2 != null) {
            loadTask2.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onStickerAdded(Sticker2.StickerGroup stickerGroup) {
        super.onStickerAdded(stickerGroup);
        // Broadcast additions and removals keep the adapter's selection marks in step with other
        // screens.
        loadTask.markSelected(stickerGroup);
    }

    @Override
    public void onStickerRemoved(Sticker2.StickerGroup stickerGroup) {
        super.onStickerRemoved(stickerGroup);
        loadTask.unmarkSelected(stickerGroup);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadTask = new Sticker2StoreAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(loadTask);
        recyclerView.setOnLoadMoreListener(this);

        // Each new view starts paging again from page 0.
        nextPage = 0;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }
}
