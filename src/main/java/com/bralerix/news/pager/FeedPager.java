package com.bralerix.news.pager;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.data.NewsUtils;
import com.bralerix.news.data.request.NewsRequest2;
import com.bralerix.news.data.request.NewsResponse;
import com.bralerix.news.data.request.UrlConstants;
import com.bralerix.news.manager.NewsViewTypes;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.model.NewsPagerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The tab of one news feed, picked by the tab's type: 2 FOR YOU (smart feed), 3 FUNNY (reddit),
 * 4 VIDEOS (youtube), 5 CHINA. A normal load or a refresh asks for the feed from its start and
 * replaces the list; loading more asks for what follows the last item (and the feed's next page
 * token, where the feed gives one) and appends it.
 */
public class FeedPager extends BaseNewsPager {

    private String nextPageToken;

    public FeedPager(Context context, NewsPagerModel model) {
        super(context, model);
    }

    private String getUrl() {
        if (!TextUtils.isEmpty(pagerModel.url)) {
            return pagerModel.url;
        }
        switch (pagerModel.type) {
            case 3:
                return UrlConstants.REDDIT_URL;
            case 4:
                return UrlConstants.YOUTUBE_URL;
            case 5:
                return UrlConstants.ZH_NEWS_URL;
            default:
                return UrlConstants.SMART_FEED_URL;
        }
    }

    /** 1 asks for the app's feed, 2 for the keyboard's. */
    private int getFrom() {
        return pagerModel.isInApp ? 1 : 2;
    }

    @Override
    protected List<NewsRequest2> createRequests(NewsRequest2.LoadMode loadMode) {
        Map<String, Object> params;
        if (pagerModel.type == 3) {
            params = NewsUtils.buildBasicParams(getFrom());
        } else if (pagerModel.type == 4) {
            params = NewsUtils.buildSimpleParams(getFrom());
        } else {
            params = NewsUtils.buildParamsWithSeq(getFrom());
        }
        if (loadMode == NewsRequest2.LoadMode.LOAD_MORE && !newsModels.isEmpty()) {
            NewsModel last = newsModels.get(newsModels.size() - 1);
            if (last.data != null) {
                params.put("lastId", last.data.id);
            }
            params.put("count", newsModels.size());
            if (!TextUtils.isEmpty(nextPageToken)) {
                params.put("nextPageToken", nextPageToken);
            }
        }
        return Collections.singletonList(new NewsRequest2(getUrl(), params, loadMode));
    }

    @Override
    protected List<NewsModel> convertResult(ResultData<NewsList> result) {
        if (result == null || result.data == null) {
            return new ArrayList<>();
        }
        List<NewsModel> models = NewsViewTypes.toNewsModels(result.data.newsList, pagerModel);
        // An ad cell amid each page, never last, so that loading more still follows the last item.
        // NewsAdHolder takes its ad from the ones NewsUtils.refreshNews requested.
        if (!models.isEmpty()) {
            models.add(models.size() / 2, new NewsModel(pagerModel.isInApp));
        }
        return models;
    }

    @Override
    protected void onRequestSuccess(NewsRequest2 request, NewsResponse response) {
        List<NewsModel> models = convertResult(response.result);
        if (response.result != null && response.result.data != null) {
            nextPageToken = response.result.data.nextPageToken;
        }
        if (request.loadMode == NewsRequest2.LoadMode.LOAD_MORE) {
            newsModels.addAll(models);
        } else {
            newsModels.clear();
            newsModels.addAll(models);
            if (request.loadMode == NewsRequest2.LoadMode.LOAD_REFRESH) {
                // the news of the page, less its ad cell
                showRefreshTip(Math.max(0, models.size() - 1));
            }
        }
    }
}
