package com.bralerix.news.data.processor;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;

/**
 * Turns raw response text into a news list and names its endpoint.
 */
public interface NewsProcessor {

    ResultData<NewsList> parse(String content);

    String getUrl();
}
