package com.bralerix.news.data.request;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;

/**
 * Holds what a callback receives: where the data came from and the parsed list; both stay null
 * when the task ends in error.
 */
public class NewsResponse {
    public enum DataFrom {
        /**
         * 超过缓存时间才命中
         */
        FROM_TIMEOUT_CACHE,
        /**
         * 未超过缓存时间就命中
         */
        FROM_USEFUL_CACHE,
        /**
         * 直接从服务器获取
         */
        FROM_NETWORK
    }

    public DataFrom from;
    public ResultData<NewsList> result;

    public NewsResponse () {}

}
