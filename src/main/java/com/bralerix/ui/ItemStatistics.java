/*
 * Counts how often item ids are shown, per page, in static maps and sends the totals as analytics
 * events. count files an id into one of seven maps by page number. flushCounts turns the non-empty
 * maps into params, logs them and clears them, so counts build up between flushes.
 */
package com.bralerix.ui;

import android.text.TextUtils;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

import java.util.HashMap;
import java.util.Map;

public class ItemStatistics {

    /**
     * Filled by pages 1 to 4 in count and flushed together under the "app" page.
     */
    private static Map<String, Integer> onlineThemeCounts = new HashMap<>();
    private static Map<String, Integer> onlineEmojiCounts = new HashMap<>();
    private static Map<String, Integer> onlineSoundCounts = new HashMap<>();
    private static Map<String, Integer> onlineFontCounts = new HashMap<>();

    /**
     * Filled by pages 5 to 7 and flushed under the "home" page; there is no home font map.
     */
    private static Map<String, Integer> homeThemeCounts = new HashMap<>();
    private static Map<String, Integer> homeEmojiCounts = new HashMap<>();
    private static Map<String, Integer> homeSoundCounts = new HashMap<>();

    public static void flushCounts() {
        Analytics.Params params = Analytics.newParams();
        if (!onlineThemeCounts.isEmpty()) {
            // Each value is the map's toString, e.g. {a=2, b=1}.
            params.putParam("theme_online", onlineThemeCounts.toString());
            onlineThemeCounts.clear();
        }
        if (!onlineEmojiCounts.isEmpty()) {
            params.putParam("emoji_online", onlineEmojiCounts.toString());
            onlineEmojiCounts.clear();
        }
        if (!onlineSoundCounts.isEmpty()) {
            params.putParam("sound_online", onlineSoundCounts.toString());
            onlineSoundCounts.clear();
        }
        if (!onlineFontCounts.isEmpty()) {
            params.putParam("font_online", onlineFontCounts.toString());
            onlineFontCounts.clear();
        }
        if (!params.isEmpty()) {
            TraceLogger.logPageEventWithParams(AppHelper.getContext(),
                    "app", "show", "item", params);
        }
        // The same params object is reused for the home event, so it is emptied between the two
        // logs.
        params.clear();
        if (!homeThemeCounts.isEmpty()) {
            // Home counts reuse the online key names; only the "home" page string in the event
            // tells the two apart.
            params.putParam("theme_online", homeThemeCounts.toString());
            homeThemeCounts.clear();
        }
        if (!homeEmojiCounts.isEmpty()) {
            params.putParam("emoji_online", homeEmojiCounts.toString());
            homeEmojiCounts.clear();
        }
        if (!homeSoundCounts.isEmpty()) {
            params.putParam("sound_online", homeSoundCounts.toString());
            homeSoundCounts.clear();
        }
        if (!params.isEmpty()) {
            TraceLogger.logPageEventWithParams(AppHelper.getContext(),
                    "home", "show", "item", params);
        }
    }

    /**
     * Empty ids and page numbers outside 1 to 7 are ignored. An id counted twice for page 2 ends
     * up with the value 2 in the online emoji map.
     */
    public static void count(String id, int page) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Map<String, Integer> map = null;
        switch (page) {
            case 1:
                map = onlineThemeCounts;
                break;
            case 2:
                map = onlineEmojiCounts;
                break;
            case 3:
                map = onlineSoundCounts;
                break;
            case 4:
                map = onlineFontCounts;
                break;
            case 5:
                map = homeThemeCounts;
                break;
            case 6:
                map = homeEmojiCounts;
                break;
            case 7:
                map = homeSoundCounts;
                break;
        }
        if (map != null) {
            Integer count = map.get(id);
            if (count == null) {
                map.put(id, 1);
            } else {
                map.put(id, ++count);
            }
        }
    }
}
