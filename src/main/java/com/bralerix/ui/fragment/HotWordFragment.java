/*
 * Hosts a news feed view in a fragment and ties it to the fragment lifecycle. onCreate builds the
 * NewsLayout, onCreateView prepares it and returns its view, and pause, resume and destroy are
 * passed on to it, while the shared request queue's cache is cleared on stop and destroy. The
 * source given to newInstance travels through the arguments bundle, is read back in onViewCreated,
 * handed to NewsMessenger and attached to analytics events. The time from first visibility until
 * the fragment is hidden is reported once as a duration event.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.news.data.request.NewsRequestQueue;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsPagerStats;
import com.bralerix.news.pager.NewsLayout;
import com.qisiemoji.inputmethod.R;

public class HotWordFragment extends EmptyStateFragment {

    private NewsLayout newsLayout;
    private String source;
    /**
     * Elapsed-realtime start of the visible period in milliseconds; 0 means no period is being
     * timed.
     */
    private long startTime;

    public static HotWordFragment newInstance(String source) {
        HotWordFragment itemFragment = new HotWordFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read back in onViewCreated.
        bundle.putString("key_source", source);
        itemFragment.setArguments(bundle);

        return itemFragment;
    }

    @Override
    protected Analytics.Params prepareEvent(Analytics.Params params) {
        // source is only set in onViewCreated, so events prepared earlier, or with a missing or
        // empty argument, carry "Unknown".
        return params.putParam("key_source",
                TextUtils.isEmpty(source) ? "Unknown" : source);
    }

    @Override
    public String getPageName() {
        return "HotWord";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_news);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public View getEmptyView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so onCreateView, which can run again for the same
        // instance, reuses this layout and only calls prepare on it.
        newsLayout = new NewsLayout(this.getContext(), true, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        newsLayout.prepare();
        return newsLayout.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        newsLayout.destroy();
        // The queue comes from getInstance and is not owned by this fragment, so clearing and
        // cancelling here affects every pending request in it.
        NewsRequestQueue.getInstance().clearCache();
        NewsRequestQueue.getInstance().cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        newsLayout.pause();
        NewsPagerStats.getInstance().onPagePause(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        newsLayout.resume();
        NewsPagerStats.getInstance().onPageResume(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        NewsRequestQueue.getInstance().clearCache();
        NewsEvent.flush();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            source = arguments.getString("key_source");
            NewsMessenger.getInstance().setSource(source);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only when the fragment is being hidden after timing began. For example,
        // startTime 10000 and a current time of 25000 give duration "15000". Resetting to 0 keeps
        // a second hide from reporting the same period again.
        if (!isVisibleToUser && startTime > 0) {
            Analytics.Params params = Analytics.newParams();
            params.putParam("duration",
                    String.valueOf(SystemClock.elapsedRealtime() - startTime));
            TraceLogger.reportEventWithParams(
                    AppHelper.getContext(),
                    "hot_word_layout",
                    "fragment_duration",
                    "item",
                    params);
            startTime = 0;
        }
    }
}
