/*
 * Parses the ZH_NEWS_URL response by splitting it on "=::=", parsing each piece as JSON, and
 * appending the items of later pages to the first page's newsList.
 */
package com.bralerix.news.data.processor;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.data.request.UrlConstants;

public class ZhForYouProcessor implements NewsProcessor {

    @Override
    public ResultData<NewsList> parse(String content) {
        ResultData<NewsList> resultData = null;
        try {
            String[] pages = content.split("=::=");
            for (int i = 0; i < pages.length; i++) {
                String page = pages[i];
                ResultData<NewsList> result = LoganSquare.parse(page, new ParameterizedType<ResultData<NewsList>>() {
                });
                // The first non-null page is kept whole; later pages contribute only their
                // newsList items, and only when both lists exist.
                if (resultData == null && result != null) {
                    resultData = result;
                } else if (resultData != null && resultData.data != null && resultData.data.newsList != null
                        && result != null && result.data != null && result.data.newsList != null) {
                    resultData.data.newsList.addAll(result.data.newsList);
                }
            }
        } catch (Exception e) {
            // Any exception, such as null content or bad JSON, discards partial results and
            // returns null.
            e.printStackTrace();
            resultData = null;
        }
        return resultData;
    }

    @Override
    public String getUrl() {
        return UrlConstants.ZH_NEWS_URL;
    }
}
