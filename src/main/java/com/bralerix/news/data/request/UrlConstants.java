package com.bralerix.news.data.request;

import com.bralerix.request.Servers;

/**
 * Endpoint URLs built by passing one base URL through Servers.url and adding a path; processors
 * return these from getUrl, so a request's url must equal one of them to be parsed.
 */
public class UrlConstants {
    public static final String ZH_NEWS_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/zh_news";
    public static final String TOP_NEWS_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/topNews";
    public static final String SMART_FEED_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/smart_feed";
    public static final String REDDIT_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/cat_news?source=reddit";
    public static final String YOUTUBE_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/cat_news?source=youtube";
    public static final String TRENDS_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/trends";
    /**
     * No processor returns this or RELATED_NEWS_URL, so parseByUrl gives null for them.
     */
    public static final String NEWS_DETAIL_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "push_news/news_detail";
    public static final String RELATED_NEWS_URL = Servers.url("https://t0.api.newsfeed.example/v1/") + "news/related-news";


}
