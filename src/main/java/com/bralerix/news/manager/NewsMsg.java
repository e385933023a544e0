package com.bralerix.news.manager;

import android.view.View;

import com.bralerix.news.model.NewsModel;

/**
 * A request from a news view to the news host: open a detail page or a page's full-screen video,
 * share an item, close the open detail page (or video), or leave the news. page is the web page
 * a video request came from, so that only the news holding it carries it out.
 */
public class NewsMsg {

    public enum Type {
        NEWS_SHOW_DETAIL,
        NEWS_SHOW_FULLSCREEN,
        NEWS_SHOW_SHARE,
        NEWS_DISMISS_DETAIL,
        NEWS_EXIT
    }

    public final Type type;
    public final NewsModel model;
    public final View page;

    public NewsMsg(Type type, NewsModel model) {
        this(type, model, null);
    }

    public NewsMsg(Type type, NewsModel model, View page) {
        this.type = type;
        this.model = model;
        this.page = page;
    }
}
