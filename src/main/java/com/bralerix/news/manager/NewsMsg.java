package com.bralerix.news.manager;

import com.bralerix.news.model.NewsModel;

/**
 * A request from a news view to the news host: open a detail page or a page's full-screen video,
 * share an item, close the open detail page (or video), or leave the news.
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

    public NewsMsg(Type type, NewsModel model) {
        this.type = type;
        this.model = model;
    }
}
