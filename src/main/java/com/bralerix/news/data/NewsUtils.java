/*
 * Stores the chosen news tab index in preferences, turns parameter maps into query strings, and
 * runs a throttled prefetch of news feeds. refreshNews runs only when the network is available and
 * at least six hours have passed since its last run in this process. It then requests ads and
 * enqueues force-update requests for the trends, smart feed, reddit and youtube URLs, each only
 * when the request queue holds no cache for it. The three builder methods supply the parameter
 * maps for those feed requests.
 */
package com.bralerix.news.data;

import com.bralerix.application.AppHelper;
import com.bralerix.manager.AdManager;
import com.bralerix.news.data.request.NewsRequest2;
import com.bralerix.news.data.request.NewsRequestQueue;
import com.bralerix.news.data.request.UrlConstants;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig;
import com.kikatech.featureconfig.FeatureConfigManager;

import java.util.HashMap;
import java.util.Map;

public class NewsUtils {

    /**
     * Kept in memory only, so it resets to 0 (meaning never synced) when the process restarts.
     */
    private static long lastSyncTime = 0;

    /**
     * Returns 0 when no index has been saved yet.
     */
    public static int getNewsTabIndex() {
        return PrefUtils.getInt(AppHelper.getContext(),
                "pref_news_tab_index",
                0);
    }

    public static void setNewsTabIndex(int index) {
        PrefUtils.putInt(AppHelper.getContext(),
                "pref_news_tab_index",
                index);
    }

    /**
     * With null or empty params the URL comes back unchanged. Pairs follow the map's iteration
     * order. For example, url "a" with {b=2} gives "a?b=2", and url "a?x=1" with {b=2} gives
     * "a?x=1&b=2".
     */
    public static String appendParams(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        if (params != null && params.size() > 0) {
            boolean firstFlag = true;

            // If the URL already has a query part, even the first pair must be joined with "&".
            if (sb.indexOf("?") < 0) {
                sb.append("?");
            } else {
                firstFlag = false;
            }

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (firstFlag) {
                    firstFlag = false;
                    sb.append(entry.getKey()).append("=").append(entry.getValue());
                } else {
                    sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * The limit 21600000 ms is six hours. For example, a call two hours after the last sync
     * returns at once.
     */
    public static void refreshNews(String from) {
        if (!NetworkUtils.isNetworkAvailable(AppHelper.getContext())
                || (lastSyncTime != 0
                && (System.currentTimeMillis() - lastSyncTime) <= 21600000L)) {
            return;
        }
        // The time is stamped before any request is enqueued, so a second call within six hours is
        // skipped even if these requests fail.
        lastSyncTime = System.currentTimeMillis();
        AdManager.getInstance(AppHelper.getContext()).requestAds(6, from);

        // Trends are fetched only when both the build flag and the remote "news_enable_trends"
        // value (default "1") are on.
        if (AppConfig.ENABLE_NEWS_TRENDS) {
            String isEnableTrends = FeatureConfigManager.getInstance().getString("news_enable_trends", "1");
            if ("1".equals(isEnableTrends)) {
                if (null == NewsRequestQueue.getInstance().getCache(UrlConstants.TRENDS_URL)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isCrossDomain", 0);
                    params.put("from", 3);
                    params.put("type", 1);
                    NewsRequestQueue.getInstance().enqueue(new NewsRequest2(UrlConstants.TRENDS_URL, params, NewsRequest2.LoadMode.LOAD_FORCE_UPDATE), null);
                }
            }
        }

        // A feed is enqueued only when the queue has no cache for its URL.
        if (null == NewsRequestQueue.getInstance().getCache(UrlConstants.SMART_FEED_URL)) {
            NewsRequestQueue.getInstance().enqueue(new NewsRequest2(UrlConstants.SMART_FEED_URL, buildParamsWithSeq(3), NewsRequest2.LoadMode.LOAD_FORCE_UPDATE), null);
        }
        if (null == NewsRequestQueue.getInstance().getCache(UrlConstants.REDDIT_URL)) {
            NewsRequestQueue.getInstance().enqueue(new NewsRequest2(UrlConstants.REDDIT_URL, buildBasicParams(3), NewsRequest2.LoadMode.LOAD_FORCE_UPDATE), null);
        }
        if (null == NewsRequestQueue.getInstance().getCache(UrlConstants.YOUTUBE_URL)) {
            NewsRequestQueue.getInstance().enqueue(new NewsRequest2(UrlConstants.YOUTUBE_URL, buildSimpleParams(3), NewsRequest2.LoadMode.LOAD_FORCE_UPDATE), null);
        }
    }

    /**
     * Same as buildBasicParams plus "min_seq" set to 0.
     */
    public static Map<String, Object> buildParamsWithSeq(int from) {
        Map<String, Object> params = new HashMap<>();

        params.put("isCrossDomain", 0);
        params.put("from", from);
        params.put("lastId", -1);
        params.put("count", 0);
        params.put("min_seq", 0);

        return params;
    }

    public static Map<String, Object> buildBasicParams(int from) {
        Map<String, Object> params = new HashMap<>();

        params.put("isCrossDomain", 0);
        params.put("from", from);
        params.put("lastId", -1);
        params.put("count", 0);

        return params;
    }

    /**
     * Currently yields exactly the same map as buildBasicParams.
     */
    public static Map<String, Object> buildSimpleParams(int from) {
        Map<String, Object> params = new HashMap<>();

        params.put("isCrossDomain", 0);
        params.put("from", from);
        params.put("lastId", -1);
        params.put("count", 0);

        return params;
    }
}
