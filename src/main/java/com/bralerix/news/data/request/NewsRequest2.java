/*
 * Describes one news fetch: the endpoint, query params and load mode, plus cacheKey, which
 * NewsRequestQueue uses as the actual request URL and which alone decides equality.
 */
package com.bralerix.news.data.request;

import com.bralerix.news.data.NewsUtils;

import java.util.Map;

public class NewsRequest2 {
    public enum LoadMode {
        /**
         * 普通加载，走缓存
         */
        LOAD_NORMAL,
        /**
         * 不管缓存时间，强制刷新
         */
        LOAD_REFRESH,
        /**
         * Not LOAD_NORMAL, so NewsRequestQueue skips the cache and goes to the network.
         */
        LOAD_MORE,
        /**
         * 缓存解析失败后强制从网络更新
         */
        LOAD_FORCE_UPDATE
    }
    public String url;
    public String cacheKey;
    public Map<String, Object> params;
    public LoadMode loadMode;

    public NewsRequest2(String url, Map<String, Object> params, LoadMode loadMode) {
        this.url = url;
        this.params = params;
        this.loadMode = loadMode;
        cacheKey = NewsUtils.appendParams(url, params);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsRequest2 that = (NewsRequest2) o;

        // Requests differing only in loadMode are equal, so cancel matches them too.
        return cacheKey != null ? cacheKey.equals(that.cacheKey) : that.cacheKey == null;

    }

    @Override
    public int hashCode() {
        return cacheKey != null ? cacheKey.hashCode() : 0;
    }
}
