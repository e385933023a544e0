/*
 * Shows a scrolling feed of news items fetched from a remote API, with pull-to-refresh and
 * automatic paging. A full load (endPageLog) resets the paging state and runs a background task
 * that fetches a featured list and then the first page, while later pages come from loadMore
 * through an asynchronous callback. Both paths pass items through addNews, which drops entries
 * already in displayedNews or with unsupported list styles before handing displayedNews to the
 * adapter. The cursor fields lastNewsId and loadedCount and the flags firstLoad, hasMore and
 * loading are shared by these paths, and onRetry reads them to choose between a full load and the
 * next page. Scroll callbacks collect the items the user has scrolled past, which onDestroy
 * reports as one event, and visibility changes report time on screen.
 */
package com.bralerix.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.helper.LatinPushTask;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.ikeyboarduirestruct.NavigationActivityNew;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.widget.NewsItemDecoration;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.NewsAdapter;
import com.bralerix.widget.NewsAutoMoreRecyclerView;
import com.bralerix.widget.NewsUltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives load-more requests from the list widget and routes them through onRetry, so the same
 * state checks apply to automatic paging and to manual retries.
 */
public class NewsFragment extends EmptyStateFragment implements NewsAutoMoreRecyclerView.OnLoadMoreListener{

    private SwipeRefreshLayout refreshLayout;
    private NewsUltimateRecyclerView newsRecyclerView;
    /**
     * Read from the "key_source" argument in onViewCreated, then passed to the adapter and to
     * analytics events.
     */
    private String source;
    protected NewsAdapter adapter;
    /**
     * Kept so a pull-to-refresh or onDestroy can cancel a full load that is still running.
     */
    private AsyncTask<Void, Void, List<NewsList.News>> loadTask;
    private RecyclerView.LayoutManager layoutManager;
    private AppBarLayout appBarLayout;
    /**
     * Remembered so that a value set before the view exists is applied when onCreateView inflates
     * the app bar.
     */
    private boolean appBarVisible;

    /**
     * The last shadow state sent to the activity, so updateNewsItem is called only when the state
     * flips.
     */
    private boolean navShadowShown = false;

    protected long resumeTime = 0;

    /**
     * Set once the push task has been started; nothing here clears it, so a refresh does not start
     * another.
     */
    protected boolean cacheInitialized = false;

    /**
     * The single list the adapter shows; it holds the featured items plus every filtered page.
     */
    private List<NewsList.News> displayedNews = new ArrayList<>();
    /**
     * Paging cursor: -1 and 0 mean the first page, and each non-empty page moves both forward.
     */
    private int lastNewsId = -1;
    private int loadedCount = 0;
    /**
     * Passed as the second argument of every page request; nothing here changes it from 0.
     */
    private int pageCount = 0;

    /**
     * Cleared as soon as a page comes back empty, which also turns off load-more.
     */
    private boolean hasMore = true;
    private boolean firstLoad = true;
    /**
     * True while a full load or a page request runs, so onRetry cannot start a second page request
     * at the same time.
     */
    private boolean loading = false;

    private int firstVisiblePosition = 0;
    /**
     * A set, so an item scrolled past many times is counted once.
     */
    private HashSet<NewsList.News> shownNews = new HashSet<>();

    /**
     * The source goes into the arguments under "key_source", which onViewCreated reads back.
     */
    public static NewsFragment newInstance(String source) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_source", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void endPageLog() {
        displayedNews = new ArrayList<>();
        lastNewsId = -1;
        loadedCount = 0;
        firstVisiblePosition = 0;
        hasMore = true;
        // Set before the task starts, so a load-more event arriving meanwhile is ignored by
        // onRetry.
        loading = true;
        // Registered again because an earlier empty page may have disabled load-more.
        newsRecyclerView.setOnLoadMoreListener(this);
        loadTask = new AsyncTask<Void, Void, List<NewsList.News>>() {

            // Held as fields so onCancelled can abort whichever request is still in flight.
            Call<ResultData<NewsList>> firstCall, pagedCall;

            LatinPushTask pushTask;

            @Override
            protected List<NewsList.News> doInBackground(Void... params) {
                List<NewsList.News> news = new ArrayList<>();

                // Load first call result
                firstCall = RequestManager.getInstance().getDefaultApi().getFeaturedNews();
                try {
                    Response<ResultData<NewsList>> response = firstCall.execute();
                    // Any status below 300 is read as success; a failure or IOException only skips
                    // the featured items, and the page request below still runs.
                    if (response.code() < 300) {
                        ResultData<NewsList> data = response.body();
                        if (!isCancelled() && data != null && data.data != null && data.data.newsList != null) {
                            news.addAll(data.data.newsList);
                            // Featured items go straight into displayedNews, so the filter in
                            // addNews skips them later and they are not added twice.
                            displayedNews.addAll(data.data.newsList);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The cursor was reset above, so this asks for the first page, with 1 as the
                // fourth argument where loadMore passes 0.
                pagedCall = RequestManager.getInstance().getDefaultApi()
                        .getNewsPage(0, pageCount, 1, 1, lastNewsId, loadedCount);
                try {
                    Response<ResultData<NewsList>> response = pagedCall.execute();
                    if (!isCancelled() && response.code() < 300) {
                        ResultData<NewsList> data = response.body();
                        // A response without a body or data is not used; hasMore keeps its reset
                        // value of true, so the next retry pages from the same cursor.
                        if (data == null || data.data == null) {
                            // 清除缓存
                            RequestManager.removeCache(RequestManager.getInstance().getHttpClient(), response.raw().request());
                        } else {
                            List<NewsList.News> pagedNews = data.data.newsList;
                            if (pagedNews != null && !pagedNews.isEmpty()) {
                                // Example: a 10-item page whose last id is 5012 sets lastNewsId to
                                // 5012 and raises loadedCount from 0 to 10.
                                lastNewsId = pagedNews.get(pagedNews.size() - 1).id;
                                loadedCount += pagedNews.size();
                                hasMore = true;

                                // Only page items are filtered here; the featured items were added
                                // without the style check.
                                news.addAll(filterValidNews(pagedNews));

                                // The push task starts with the first usable page and is cancelled
                                // in onCancelled if the load is aborted.
                                if (!cacheInitialized) {
                                    pushTask = new LatinPushTask();
                                    pushTask.start();

                                    cacheInitialized = true;
                                }
                            } else {
                                hasMore = false;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Holds the featured items followed by the filtered first page, and may be empty
                // if both requests fail.
                return news;
            }

            @Override
            protected void onPostExecute(List<NewsList.News> news) {
                super.onPostExecute(news);
                // Runs on the main thread, so the flag and views are updated after the background
                // work is finished.
                loading = false;
                refreshLayout.setRefreshing(false);
                if (newsRecyclerView != null) {
                    // Load-more is turned off before the items are added, so the widget won't ask
                    // for a page that doesn't exist.
                    if (!hasMore) {
                        newsRecyclerView.disableLoadMore();
                    }
                    if (news == null || news.isEmpty()) {
                        showEmptyState();
                    } else {
                        // Featured items in this list are already in displayedNews, so addNews
                        // adds only the new page items and then shows the full list.
                        addNews(news);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                loading = false;
                // A call is cancelled only when it exists and is not already cancelled, since a
                // refresh may cancel the task before either request starts.
                if (firstCall != null && !firstCall.isCanceled()) {
                    firstCall.cancel();
                }

                if (pagedCall != null && !pagedCall.isCanceled()) {
                    pagedCall.cancel();
                }

                if (pushTask != null) {
                    pushTask.cancel();
                }

                super.onCancelled();
                // Without this the refresh spinner would keep turning after a cancelled load.
                refreshLayout.setRefreshing(false);
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so other
        // AsyncTasks can't delay it.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // From now on onRetry requests further pages instead of starting another full load.
        firstLoad = false;
    }

    /**
     * 过滤掉已经显示的新闻以及不支持显示的新闻类型
     */
    private List<NewsList.News> filterValidNews(List<NewsList.News> src) {
        // Uses List.contains, so duplicates are found by equals and each check scans all of
        // displayedNews.
        List<NewsList.News> validNews = new ArrayList<>();
        for(NewsList.News news : src) {
            if (news != null && isSupportedStyle(news.listStyle) && !displayedNews.contains(news)) {
                validNews.add(news);
            }
        }
        return validNews;
    }

    /**
     * A null or unknown style returns false, so such items are never shown.
     */
    private boolean isSupportedStyle(String listStyle) {
        // 根据新闻类型显示不同的view，目前只支持显示以下几种类型
        // text, three_picture, right_picture, large_picture
        return "text".equals(listStyle) || "three_picture".equals(listStyle)
                || "right_picture".equals(listStyle) || "large_picture".equals(listStyle);
    }

    private void loadMore() {
        // Set before the request is queued so that repeated load-more events don't start parallel
        // requests.
        loading = true;
        RequestManager.getInstance().getDefaultApi().getNewsPage(0, pageCount, 1, 0,
                lastNewsId,
                loadedCount).enqueue(new RequestManager.ResponseCallback<ResultData<NewsList>>() {
            @Override
            public void onSuccess(Response<ResultData<NewsList>> response, ResultData<NewsList> body) {
                loading = false;
                // The cursor is not advanced here, so a later retry asks for the same page again.
                if (body == null || body.data == null) {
                    RequestManager.removeCache(RequestManager.getInstance().getHttpClient(),
                            response.raw().request());

                    // The response can arrive after the fragment is detached, when getString would
                    // fail.
                    if (getContext() != null) {
                        showError(getString(R.string.connection_error_network));
                    }
                } else {
                    if (body.data.newsList == null || body.data.newsList.isEmpty()) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        // Same cursor step as in the full load: the last item's id and the page
                        // size move lastNewsId and loadedCount forward.
                        lastNewsId = body.data.newsList.get(body.data.newsList.size() - 1).id;
                        loadedCount += body.data.newsList.size();
                        // Passed unfiltered; addNews drops items already shown and unsupported
                        // styles.
                        addNews(body.data.newsList);
                    }

                    if (!hasMore) {
                        newsRecyclerView.disableLoadMore();
                    }
                }
            }

            @Override
            public void onClientError(Response<ResultData<NewsList>> response, RequestManager.Error
                    error, String msg) {
                super.onClientError(response, error, msg);
                // The error callbacks don't clear loading themselves; onComplete does.
                showError(msg);
            }

            @Override
            public void onServerError(Response<ResultData<NewsList>> response, String msg) {
                showError(msg);
            }

            @Override
            public void onNetworkError(IOException e) {
                if (getContext() != null) {
                    showError(getString(R.string.connection_error_network));
                }
            }

            @Override
            public void onComplete() {
                loading = false;
            }

        });
    }

    /**
     * The shadow is on once the list has scrolled more than 10 pixels while the fragment is not
     * hidden, and off otherwise.
     */
    private void updateNavShadow() {
        if (newsRecyclerView != null && getActivity() instanceof NavigationActivityNew) {
            NavigationActivityNew activity = (NavigationActivityNew) getActivity();
            if (newsRecyclerView.getRecyclerView().computeVerticalScrollOffset() > 10 && !isHidden()) {
                if (!navShadowShown) {
                    navShadowShown = true;
                    activity.updateNewsItem(true);
                }
            } else{
                if (navShadowShown) {
                    navShadowShown = false;
                    activity.updateNewsItem(false);
                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Recording only when scrolling stops avoids walking the list on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recordVisibleNews();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on every scroll step so recordVisibleNews has a current position when scrolling
            // ends.
            updateFirstVisible();
            updateNavShadow();
        }
    };

    /**
     * For a staggered grid the loop stops at the first -1 and keeps the last valid span entry,
     * e.g. spans [3, 4] give 4, while [-1, 2] leave the old value.
     */
    private synchronized void updateFirstVisible() {
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] firstPos = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstPos);
            for (int i = 0; i < firstPos.length && firstPos[i] != -1; i++){
                firstVisiblePosition = firstPos[i];
            }
        }
    }

    private synchronized void recordVisibleNews() {
        if (displayedNews != null) {
            // Every item up to and including the first visible one counts as shown; with
            // firstVisiblePosition 5, indices 0 to 5 are added.
            for (int i = 0; i < displayedNews.size() && i <= firstVisiblePosition; i++) {
                NewsList.News news = displayedNews.get(i);
                shownNews.add(news);
            }
        }
    }

    @Override
    protected Analytics.Params prepareEvent(Analytics.Params event) {
        // A null or empty source is reported as "Unknown".
        return event.putParam("key_source", TextUtils.isEmpty(source) ? "Unknown" : source);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Before the first full load has started, any retry starts that load; afterwards it
        // fetches the next page only if more exist and nothing is loading.
        if (firstLoad) {
            endPageLog();
        } else {
            if (hasMore && !loading) {
                loadMore();
            }
        }
    }

    @Override
    public void onLoadMore(NewsAutoMoreRecyclerView recyclerView, int threshold) {
        // Using onRetry means a load-more that comes before the first full load starts that full
        // load instead of a page request.
        onRetry();
    }

    protected void addNews(List<NewsList.News> news) {
        if (news == null || news.isEmpty()) {
            // Empty input shows an error only while nothing is displayed; otherwise it just ends
            // paging.
            if (displayedNews == null || displayedNews.isEmpty()) {
                showError(getString(R.string.empty_data));
            } else {
                newsRecyclerView.disableLoadMore();
            }
        } else {
            displayedNews.addAll(filterValidNews(news));
            if (adapter != null) {
                // The footer is enabled only while more pages are expected.
                if (hasMore) {
                    adapter.enableFooter();
                }
                // The same list instance is handed over each time, so the adapter always receives
                // the whole feed.
                adapter.setNewsList(displayedNews);
            }
        }
    }

    public void setAppBarVisible(boolean visible) {
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Stored even without a view so onCreateView can apply it later.
        appBarVisible = visible;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_news);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Starts the time-on-screen measure that setUserVisibleHint reports when the page is
        // hidden.
        resumeTime = SystemClock.elapsedRealtime();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getEmptyView() {
        return newsRecyclerView != null ? newsRecyclerView.getEmptyView() : null;
    }

    @Override
    public String getPageName() {
        return "HotWord";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // firstLoad is still true here, so this starts the first full load.
        onRetry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        // Applies any setAppBarVisible call made before the view existed.
        appBarLayout.setVisibility(appBarVisible ? View.VISIBLE : View.GONE);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Analytics.Params extra = Analytics.newParams();
                extra.putParam("which", "pull");
                TraceLogger.logTraceEvent(getContext(), "app", "refresh", "time", extra);

                // The running task is cancelled before a new one starts, so two tasks never write
                // the shared paging fields at once; cancel(true) also interrupts its thread.
                if (loadTask != null && !loadTask.isCancelled()) {
                    loadTask.cancel(true);
                }
                endPageLog();
            }
        });
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bottom_bar_color));

        newsRecyclerView = (NewsUltimateRecyclerView) rootView.findViewById(R.id.recycler_view);
        newsRecyclerView.getRecyclerView().addOnScrollListener(scrollListener);

        // Created here because onViewCreated, which the framework runs after onCreateView,
        // configures and attaches it.
        adapter = new NewsAdapter(getContext());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a full load that is still running, since its callbacks touch views that are being
        // destroyed.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        if (newsRecyclerView != null) {
            newsRecyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
        }

        // Joins the source names with commas and skips the separator after the last item, e.g.
        // three items give "a,b,c"; the order follows HashSet iteration.
        StringBuilder news = new StringBuilder();
        int index = 0;
        for (NewsList.News item : shownNews) {
            news.append(item.sourceName);
            if (index != shownNews.size() - 1) {
                news.append(",");
            }
            index++;
        }
        Analytics.Params extra = Analytics.newParams();
        extra.putParam("count", "" + shownNews.size());
        extra.putParam("source", news.toString());
        TraceLogger.logTraceEvent(getContext(), "app", "news_show", "show", extra);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden is part of the shadow rule, so the shadow is checked again whenever visibility
        // changes.
        updateNavShadow();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // Redraws the items on each return to the foreground.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getString("key_source");
            adapter.setSource(source);
        }
        // Called even without arguments, so ads are set up whether or not a source was given.
        adapter.enableNewsAds("_news_feed_native");

        // Only a linear layout is set here, so updateFirstVisible takes its LinearLayoutManager
        // branch.
        layoutManager = new LinearLayoutManager(getContext());
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setAdapter(adapter);
        NewsItemDecoration mDecoration = new NewsItemDecoration(getActivity());
        mDecoration.setDividerColor(Color.parseColor("#fff2f2f2"));
        mDecoration.setDividerHeight(1);
        mDecoration.setPaddingLeft(8);
        mDecoration.setPaddingRight(8);
        newsRecyclerView.getRecyclerView().addItemDecoration(mDecoration);
        // The loading view stays until the first result shows items, an empty state or an error.
        newsRecyclerView.showLoading();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // resumeTime stays 0 until onFirstVisible, so hiding the page before it was ever shown
            // logs nothing. Each later show restarts it, so each hide measures from the latest
            // show.
            if (resumeTime > 0) {
                Analytics.Params extra = Analytics.newParams();
                // elapsedRealtime is monotonic, so the duration in milliseconds is not affected by
                // changes to the wall clock.
                long duration = SystemClock.elapsedRealtime() - resumeTime;
                extra.putParam("duration", String.valueOf(duration));
                TraceLogger.logEvent(AppHelper.getContext(), "hot_word_layout", "fragment_duration", "item", extra);
                resumeTime = 0;
            }
        }
    }
}
