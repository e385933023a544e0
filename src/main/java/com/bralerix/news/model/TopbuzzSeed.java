package com.bralerix.news.model;

import com.bralerix.analytics2.Analytics;
import com.bralerix.model.app.NewsList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a feed item that its realtime events carry, so that each event can be matched to
 * the item the server sent: id, url, publisher, media type, list style and creation time.
 */
public class TopbuzzSeed {

    private static final String[] KEYS = {"newsId", "url", "source", "mediaType", "listStyle", "createTime"};

    private static String[] values(NewsList.News news) {
        return new String[]{String.valueOf(news.id), news.url, news.sourceName, news.mediaType,
                news.listStyle, String.valueOf(news.createTime)};
    }

    /** The item's fields as a JSON object; an empty object for no item. */
    public static JSONObject getNewsRealtimeExtra(NewsList.News news) throws JSONException {
        JSONObject extra = new JSONObject();
        if (news != null) {
            String[] values = values(news);
            for (int i = 0; i < KEYS.length; i++) {
                if (values[i] != null) {
                    extra.put(KEYS[i], values[i]);
                }
            }
        }
        return extra;
    }

    /** The item's fields as event parameters; empty parameters for no item. */
    public static Analytics.Params fillNewsRealtimeExtra(NewsList.News news) {
        Analytics.Params params = Analytics.newParams();
        if (news != null) {
            String[] values = values(news);
            for (int i = 0; i < KEYS.length; i++) {
                if (values[i] != null) {
                    params.putParam(KEYS[i], values[i]);
                }
            }
        }
        return params;
    }
}
