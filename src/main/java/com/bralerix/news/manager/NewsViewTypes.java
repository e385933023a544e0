package com.bralerix.news.manager;

import android.text.TextUtils;

import com.bralerix.model.app.NewsList;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.model.NewsPagerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The row kinds of the news lists and the step from server items to list models. A row's kind
 * follows from what the item carries: a trends item with its further trends, a gif, a video,
 * three or more images, one image, or text only. Rows without an item hold an ad.
 */
public class NewsViewTypes {

    private static final int BASE = 0x100000;
    public static final int TYPE_TEXT = BASE + 16;
    public static final int TYPE_SINGLE_IMAGE = BASE + 17;
    public static final int TYPE_MULTI_IMAGE = BASE + 18;
    /** Each trend in the row opens its own page, so the row itself takes no click. */
    public static final int TYPE_TRENDS = BASE + 19;
    public static final int TYPE_GIF = BASE + 20;
    public static final int TYPE_VIDEO = BASE + 21;
    public static final int TYPE_AD = BASE + 22;

    public static int getViewType(NewsModel model) {
        NewsList.News news = model != null ? model.data : null;
        if (news == null) {
            return TYPE_AD;
        }
        if (!TextUtils.isEmpty(news.trends) && news.more != null && !news.more.isEmpty()) {
            return TYPE_TRENDS;
        }
        if (news.gif != null && !TextUtils.isEmpty(news.gif.url)) {
            return TYPE_GIF;
        }
        if (news.video != null && !TextUtils.isEmpty(news.video.url)) {
            return TYPE_VIDEO;
        }
        int images = news.images != null ? news.images.size() : 0;
        if (images >= 3) {
            return TYPE_MULTI_IMAGE;
        }
        return images > 0 ? TYPE_SINGLE_IMAGE : TYPE_TEXT;
    }

    /** One model per item of the given tab, numbered by position; null items are skipped. */
    public static List<NewsModel> toNewsModels(List<NewsList.News> newsList, NewsPagerModel pagerModel) {
        List<NewsModel> models = new ArrayList<>();
        if (newsList == null) {
            return models;
        }
        for (NewsList.News news : newsList) {
            if (news == null) {
                continue;
            }
            NewsModel model = new NewsModel(news, pagerModel);
            model.position = models.size();
            models.add(model);
        }
        return models;
    }
}
