/*
 * Builds a news list page with pull-to-refresh and load-more, and runs the requests that
 * subclasses create one after another through the shared NewsRequestQueue. loadData queues
 * requests in pendingRequests, and loadNextRequest sends the head of the queue. RequestCallback
 * then either sends the next request or ends the batch in onLoadFinished, which shows newsModels
 * or the empty view. The requesting, loading and newsModels fields are shared across these steps,
 * and the base class itself never adds to newsModels. Paired lifecycle calls report usage:
 * onResume with onExit uses shown and showTime, and onPause with onStop uses paused and pauseTime.
 */
package com.bralerix.news.pager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.adapter.NewsAdapter;
import com.bralerix.news.data.request.NewsCallback;
import com.bralerix.news.data.request.NewsRequest2;
import com.bralerix.news.data.request.NewsRequestQueue;
import com.bralerix.news.data.request.NewsResponse;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.news.manager.DetailManager;
import com.bralerix.news.manager.NewsPagerStats;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.model.NewsPagerModel;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.news.stats.LoadTimeStats;
import com.bralerix.news.track.exposure.ExposureTracker;
import com.bralerix.news.widget.KikaRecyclerView;
import com.bralerix.news.widget.NewsItemDecoration;
import com.bralerix.util.NetworkUtils;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Subclasses supply requests through createRequests and consume responses in onRequestSuccess;
 * this class owns the views, the request chain and the exposure and time reporting.
 */
public abstract class BaseNewsPager implements SwipeRefreshLayout.OnRefreshListener,
        ExposureTracker.ItemExposureListener,
        KikaRecyclerView.OnItemClickListener,
        AutoMoreRecyclerView.OnLoadMoreListener {

    protected final Context context;

    protected final View rootView;

    protected NewsAdapter adapter;

    protected KikaRecyclerView recyclerView;

    protected SwipeRefreshLayout refreshLayout;

    protected TextView refreshTip;

    private TextView networkTip;

    private View loadingView;

    private View emptyView;

    private Button emptyButton;

    protected NewsPagerModel pagerModel;

    /**
     * Starts true so the first onResume loads data; onResume only reads it, so other callers set
     * it to true around their loadData call and back to false afterwards.
     */
    protected boolean autoLoad = true;

    /**
     * Makes onExit report the end of a showing once per onResume, even if onExit is reached
     * through several paths.
     */
    private boolean shown = false;

    private long showTime = System.currentTimeMillis();

    /**
     * Only the first onPause before an onStop records pauseTime, so repeated pauses keep the
     * earliest start of the stay.
     */
    private boolean paused = false;

    private long pauseTime = System.currentTimeMillis();

    /**
     * First-in, first-out: loadNextRequest takes from the head, and requests added while a chain
     * is running are sent by that same chain.
     */
    protected LinkedList<NewsRequest2> pendingRequests = new LinkedList<>();

    /**
     * Holds requests whose data came from a timed-out cache; they are sent again with
     * LOAD_FORCE_UPDATE after the current batch ends.
     */
    protected ArrayList<NewsRequest2> retryRequests = new ArrayList<>();

    /**
     * onLoadFinished reads this to choose between adapter.notifyLoadFinished and
     * recyclerView.loadMoreComplete; this class only ever sets it to true.
     */
    protected boolean loading;

    /**
     * True while a request is in flight; this stops loadData from starting a second chain and
     * makes onRefresh and onSelected skip loading.
     */
    private boolean requesting;

    private DetailManager detailManager;

    protected List<NewsModel> newsModels = new ArrayList<>();

    /**
     * createView runs before pagerModel and detailManager are assigned, so an override of
     * createView must not use them; onInit runs last, once every field is set.
     */
    public BaseNewsPager(Context context, NewsPagerModel model) {
        this.context = context;
        this.rootView = createView();
        pagerModel = model;
        detailManager = new DetailManager(context);
        onInit();
    }

    protected void onInit() {
    }

    /**
     * Only LOAD_NORMAL shows the full-page loading view; refresh and load-more rely on their own
     * indicators. If a chain is already running, the new requests simply wait behind it in the
     * queue.
     */
    private void loadData(NewsRequest2.LoadMode loadMode) {
        if (loadMode == NewsRequest2.LoadMode.LOAD_NORMAL) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loading = true;
        hideEmptyView();
        List<NewsRequest2> requests = createRequests(loadMode);
        if (requests != null) {
            for (NewsRequest2 r : requests) {
                pendingRequests.add(r);
            }
        }
        if (!requesting) {
            loadNextRequest();
        }
    }

    /**
     * When null or an empty list is returned, nothing is queued, so no callback runs and
     * onLoadFinished is never reached for this call.
     */
    protected List<NewsRequest2> createRequests(NewsRequest2.LoadMode loadMode) {
        return null;
    }

    /**
     * Runs from the constructor and wires up the recycler view, adapter, divider, exposure
     * tracker, swipe-refresh layout and empty-state button, returning the inflated root.
     */
    protected View createView() {
        final View root = View.inflate(context, R.layout.layout_news_pager, null);
        refreshTip = (TextView) root.findViewById(R.id.tv_refresh_tip);
        networkTip = (TextView) root.findViewById(R.id.tv_network_tip);
        recyclerView = ((KikaRecyclerView) root.findViewById(R.id.recycler_view));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.enableLoadMore();
        adapter.setOnItemClickListener(this);
        NewsItemDecoration divider = new NewsItemDecoration(context);
        divider.setDividerColor(Color.parseColor("#fff2f2f2"));
        divider.setDividerHeight(1);
        divider.setPaddingLeft(8);
        divider.setPaddingRight(8);
        recyclerView.addDivider(divider);
        // The tracker is not kept in a field; it reports item visibility to onItemShown and
        // onItemHidden through the listener.
        ExposureTracker tracker = new ExposureTracker(recyclerView);
        tracker.setListener(this);

        loadingView = root.findViewById(R.id.fl_loading);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pager_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary_progress_color);

        refreshLayout.setOnRefreshListener(this);
        emptyView = root.findViewById(R.id.empty_view);
        emptyButton = (Button)root.findViewById(R.id.empty_btn_empty);
        // When there is no network connection the button does nothing; otherwise it reloads in
        // LOAD_NORMAL mode, the same way the first resume does.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(root.getContext())) {
                    autoLoad = true;
                    loadData(NewsRequest2.LoadMode.LOAD_NORMAL);
                    autoLoad = false;
                }
            }
        });
        return root;
    }

    /**
     * Logs the pull event first, with in-app and open-platform pagers using different event
     * channels. If a chain is already running, the spinner is stopped and that chain's result
     * stands. Otherwise load-more is switched back on before the refresh starts.
     */
    @Override
    public void onRefresh() {
        if (pagerModel.isInApp) {
            Analytics.Params params = Analytics.newParams();
            params.putParam("which", "pull");
            params.putParam("page", pagerModel.pagerId);
            TraceLogger.logEvent(AppHelper.getContext(), "app", "refresh", "time", params);
        } else {
            NewsEvent event = new NewsEvent("openPlatform_active", "refresh", "click");
            event.setPageId(pagerModel.pagerId);
            NewsEvent.send(event);
        }
        if (requesting) {
            refreshLayout.setRefreshing(false);
        } else {
            recyclerView.enableLoadMore();
            recyclerView.setOnLoadMoreListener(this);
            autoLoad = true;
            loadData(NewsRequest2.LoadMode.LOAD_REFRESH);
            autoLoad = false;
        }
    }

    /**
     * Sends an analytics event and then queues LOAD_MORE requests; the footer is completed later
     * in onLoadFinished.
     */
    @Override
    public void onLoadMore(AutoMoreRecyclerView view, int pos) {
        if (pagerModel.isInApp) {
            Analytics.Params params = Analytics.newParams();
            params.putParam("which", "loadmore");
            params.putParam("page", pagerModel.pagerId);
            TraceLogger.logEvent(AppHelper.getContext(), "app", "loadmore", "time", params);
        } else {
            NewsEvent event = new NewsEvent("openPlatform_active", "loading", "click");
            event.setPageId(pagerModel.pagerId);
            NewsEvent.send(event);
        }
        loadData(NewsRequest2.LoadMode.LOAD_MORE);
    }

    private boolean hasPendingRequests() {
        return pendingRequests.size() > 0;
    }

    /**
     * Ends a batch: it clears requesting so that new loads can start, hides every loading
     * indicator, and then redraws the list.
     */
    private void onLoadFinished() {
        requesting = false;
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (loading) {
            adapter.notifyLoadFinished();
        } else {
            recyclerView.loadMoreComplete();
        }
        refreshList();
    }

    /**
     * Positions are rewritten on each pass, so three models get 0, 1 and 2 in list order. If
     * newsModels is empty, the adapter keeps whatever data it had and the empty view is shown on
     * top of it.
     */
    private void refreshList() {
        refreshLayout.setRefreshing(false);
        if (newsModels.isEmpty()) {
            showEmptyView();
        } else {
            for (int i = 0; i < newsModels.size(); i++) {
                newsModels.get(i).position = i;
            }
            adapter.setData(newsModels);
            reportLoadDuration();
        }
    }

    /**
     * Runs only when a start time has been recorded (greater than 0). A duration of zero or less
     * is dropped, but the start time is still cleared, so each start is measured at most once.
     */
    private void reportLoadDuration() {
        long reqStartTime = LoadTimeStats.getRequestStartTime();
        if (reqStartTime > 0) {
            long requestDuration = System.currentTimeMillis() - reqStartTime;
            if (requestDuration > 0) {
                LoadTimeStats.recordLoadDuration(requestDuration);
            }
            LoadTimeStats.clearRequestStartTime();
        }
    }

    /**
     * With an empty queue this does nothing and leaves requesting unchanged; that is how the chain
     * stops after onLoadFinished has cleared the flag.
     */
    public void loadNextRequest() {
        final NewsRequest2 request = pendingRequests.pollFirst();
        if (request != null) {
            requesting = true;
            NewsRequestQueue.getInstance().enqueue(request, new RequestCallback());
        }
    }

    /**
     * Each callback either continues the chain with the next queued request or ends the batch;
     * every request path ends in one of these two.
     */
    private class RequestCallback implements NewsCallback {
        @Override
        public void onSuccess(NewsRequest2 request, NewsResponse response) {
            onRequestSuccess(request, response);
            // Stale cached data: fetch it again once the current batch is done
            if (response.from == NewsResponse.DataFrom.FROM_TIMEOUT_CACHE) {
                request.loadMode = NewsRequest2.LoadMode.LOAD_FORCE_UPDATE;
                retryRequests.add(request);
            }
            // The whole pending batch is sent before the list is redrawn, so one onLoadFinished
            // covers every request queued so far.
            if (hasPendingRequests()) {
                loadNextRequest();
            } else {
                // Example: a batch of two requests where one is served from the timed-out cache.
                // The list is drawn, the spinner turns back on, and that one request is sent again
                // as a force update. When it returns, onLoadFinished stops the spinner again.
                onLoadFinished();
                if (retryRequests.size() > 0) {
                    refreshLayout.setRefreshing(true);
                }
                pendingRequests.addAll(retryRequests);
                retryRequests.clear();
                loadNextRequest();
            }
        }

        @Override
        public void onError(NewsRequest2 request, NewsResponse r) {
            // The network tip appears only for refresh and force-update failures; failed normal or
            // load-more requests end quietly. A failed request is not retried.
            if (request.loadMode == NewsRequest2.LoadMode.LOAD_REFRESH || request.loadMode == NewsRequest2.LoadMode.LOAD_FORCE_UPDATE) {
                showNetworkTip();
            }
            if (hasPendingRequests()) {
                loadNextRequest();
            } else {
                onLoadFinished();
            }
        }
    }

    /**
     * Called for each successful response before the chain moves on; subclasses update newsModels
     * here before refreshList reads it.
     */
    protected void onRequestSuccess(NewsRequest2 request, NewsResponse response) {
    }


    /**
     * Only the first resume, or one after autoLoad is set again, triggers a load. Every resume
     * restarts showTime and opens pager and session stats, which onExit closes.
     */
    public void onResume() {
        shown = true;
        if (autoLoad) {
            loadData(NewsRequest2.LoadMode.LOAD_NORMAL);
            autoLoad = false;
        }
        showTime = System.currentTimeMillis();

        NewsEvent event = new NewsEvent(pagerModel.isInApp? "layout_app_news": "openPlatform_active", "listpageshow", "show");
        event.setPageId(pagerModel.pagerId);
        NewsEvent.send(event);

        NewsPagerStats.getInstance().onPagerStart(pagerModel.isInApp, pagerModel.pagerName);
        NewsPagerStats.getInstance().onSessionStart(pagerModel.isInApp);
    }

    /** A tab selected again while it has no news and no request running asks for its news. */
    public void onSelected() {
        if (newsModels.isEmpty() && !requesting) {
            loadData(NewsRequest2.LoadMode.LOAD_NORMAL);
        }
    }

    /** Leaving the tab ends its showing. */
    public void onUnselected() {
        onExit();
    }

    /** Reports a stay that is still open and drops the tab's pending requests. */
    public void onDestroy() {
        // Reports the stay before cancelling, so a paused stay is still sent when the pager is
        // torn down.
        onStop();
        cancelRequests();
    }

    public void onPause() {
        if (!paused) {
            paused = true;
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * detailManager is stopped on every call, but the stay time is reported only if an onPause
     * came before it.
     */
    public void onStop() {
        detailManager.stop();
        if (paused) {
            paused = false;
            reportStayTime();
        }
    }

    /**
     * Pager and session stats end for both kinds of pager. Only open-platform pagers also send an
     * itemTime event, and only when the clock has moved past showTime.
     */
    public void onExit() {
        if (shown) {
            shown = false;
            NewsPagerStats.getInstance().onPagerEnd(pagerModel.isInApp, pagerModel.pagerName);
            NewsPagerStats.getInstance().onSessionEnd(pagerModel.isInApp);

            long now = System.currentTimeMillis();
            if (now > showTime && !pagerModel.isInApp) {
                long duration = now - showTime;
                NewsEvent event = new NewsEvent("openPlatform_active", "itemTime", "time");
                event.setPageId(pagerModel.pagerId);
                event.setStartTime(String.valueOf(showTime));
                event.setEndTime(String.valueOf(now));
                event.setDuration(String.valueOf(duration));
                NewsEvent.send(event);
            }
        }
    }

    /**
     * Covers the time from the first onPause to now, and is sent only for open-platform pagers
     * with a positive duration.
     */
    private void reportStayTime() {
        long now = System.currentTimeMillis();
        if (now > pauseTime && !pagerModel.isInApp) {
            NewsEvent event = new NewsEvent("openPlatform_active", "web_page_time", "time");
            event.setPageType("list");
            event.setStartTime(String.valueOf(pauseTime));
            event.setEndTime(String.valueOf(now));
            event.setDuration(String.valueOf(now - pauseTime));
            event.setPageId(pagerModel.pagerId);
            NewsEvent.send(event);
        }
    }


    public View getRootView() {
        return rootView;
    }


    /**
     * Releases detail handling and cancels each request still waiting in pendingRequests; the
     * request already taken by loadNextRequest is not in that list.
     */
    public void cancelRequests() {
        detailManager.release();
        for (NewsRequest2 r : pendingRequests) {
            NewsRequestQueue.getInstance().cancel(r);
        }
    }

    /**
     * Default conversion that yields an empty list; subclasses override it to turn a response into
     * list models.
     */
    protected List<NewsModel> convertResult(ResultData<NewsList> result) {
        return new ArrayList<NewsModel>();
    }

    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    protected void showNetworkTip() {
        networkTip.setVisibility(View.VISIBLE);
    }

    protected void hideNetworkTip() {
        networkTip.setVisibility(View.GONE);
    }

    /**
     * Example: a count of 5 shows the formatted string with "5", and pull-to-refresh is disabled.
     * Two seconds later the tip's height shrinks from its measured size to 0 over 500 ms. It is
     * then hidden, its height is restored for the next show, and refreshing is enabled again.
     */
    protected void showRefreshTip(final int count) {
        hideNetworkTip();
        refreshTip.setVisibility(View.VISIBLE);
        refreshTip.setText(context.getString(R.string.news_refresh_tip, String.valueOf(count)));
        refreshLayout.setEnabled(false);
        refreshTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int height = refreshTip.getHeight();
                ValueAnimator anim = ValueAnimator.ofInt(height, 0);
                anim.setDuration(500);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams lp = refreshTip.getLayoutParams();
                        lp.height = (int)animation.getAnimatedValue();
                        refreshTip.setLayoutParams(lp);
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        refreshTip.setVisibility(View.GONE);
                        ViewGroup.LayoutParams lp = refreshTip.getLayoutParams();
                        lp.height = height;
                        refreshTip.setLayoutParams(lp);
                        refreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            }
        }, 2 * 1000);
    }

    /**
     * Positions outside the adapter's data and items without data are ignored. Otherwise the entry
     * time is stored, a show event goes to the realtime channel for the item's pager type, and
     * hasReportEnter is set so that onItemHidden can report the exit.
     */
    @Override
    public void onItemShown(int position) {
        if (adapter == null || adapter.getData() == null || position > adapter.getData().size() - 1) {
            return;
        }
        NewsModel newsModel = adapter.getData().get(position);
        NewsList.News data = newsModel.data;
        if (data == null) {
            return;
        }
        newsModel.enterTime = System.currentTimeMillis();
        NewsEvent event;
        if (newsModel.isInApp) {
            event = new NewsEvent("layout_app_news_rt",
                    "item_show",
                    "show");
            event.setPageId(newsModel.pagerModel.pagerId);
            try {
                event.setExtra(TopbuzzSeed.getNewsRealtimeExtra(data));
            } catch (JSONException e) {
                // A failure to build the extra JSON only drops the extra; the event is still sent.
                e.printStackTrace();
            }
        } else {
            event = new NewsEvent("openPlatform_active_rt",
                    "webitemshow",
                    "show");
            event.setPageId(newsModel.pagerModel.pagerId);
            try {
                event.setExtra(TopbuzzSeed.getNewsRealtimeExtra(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        NewsEvent.send(event);
        newsModel.hasReportEnter = true;
    }

    /**
     * The exit is sent at most once per model, and only after its entry was reported. The duration
     * is measured from enterTime, so an entry at 1000 and a hide at 4500 give "3500".
     */
    @Override
    public void onItemHidden(int position) {
        if (adapter == null || adapter.getData() == null || position > adapter.getData().size() - 1) {
            return;
        }
        NewsModel newsModel = adapter.getData().get(position);
        NewsList.News data = newsModel.data;
        if (newsModel.hasReportExit || !newsModel.hasReportEnter || data == null) {
            return;
        }
        NewsEvent event;
        if (newsModel.isInApp) {
            event = new NewsEvent(true, "layout_app_news_rt",
                    "item_show",
                    "show");
            event.setPageId(newsModel.pagerModel.pagerId);
            try {
                event.setExtra(TopbuzzSeed.getNewsRealtimeExtra(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.putExtra("duration", String.valueOf(System.currentTimeMillis() - newsModel.enterTime));
            NewsEvent.send(event);
        } else {
            event = new NewsEvent(true, "openPlatform_active_rt",
                    "webitemshow",
                    "show");
            event.setPageId(newsModel.pagerModel.pagerId);
            try {
                event.setExtra(TopbuzzSeed.getNewsRealtimeExtra(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            event.putExtra("duration", String.valueOf(System.currentTimeMillis() - newsModel.enterTime));
            NewsEvent.send(event);
        }
        newsModel.hasReportExit = true;
    }

    /**
     * Only NewsModel items open a detail page, using their detailUrl; any other click payload is
     * ignored.
     */
    @Override
    public void onItemClick(Object data) {
        if (data instanceof NewsModel) {
            NewsModel newsModel = (NewsModel) data;
            detailManager.openDetail(newsModel.detailUrl);
        }
    }
}
