/*
 * Keeps news responses in a map keyed by request key. The map is loaded from CacheDbHelper at
 * construction and written back only when saveAll is called. Pages are joined with "=::=", and at
 * most three are kept.
 */
package com.bralerix.news.data.cache;

import android.content.Context;

import com.bralerix.news.data.request.NewsRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

    // The timeout value of memory cache data
    private long expireMillis = 10 * 60 * 1000L;

    private Map<String, CacheEntry> cacheMap;
    private CacheDbHelper dbHelper;

    public CacheManager(Context context) {
        dbHelper = new CacheDbHelper(context);
        loadFromDb();
    }

    private void loadFromDb() {
        cacheMap = new HashMap<>();
        List<CacheEntry> cacheEntries = dbHelper.queryCache();
        for (CacheEntry entry : cacheEntries) {
            cacheMap.put(entry.key, entry);
        }
    }

    /**
     * Returns null for an unknown key. Otherwise expired is recomputed on each call but the entry
     * is still returned. For example, an entry saved eleven minutes ago comes back with expired
     * true.
     */
    public CacheEntry getCache(String key) {
        CacheEntry entry = cacheMap.get(key);
        if (entry != null) {
            long cost = System.currentTimeMillis() - entry.timestamp;
            if (cost > expireMillis) {
                entry.expired = true;
            } else {
                entry.expired = false;
            }
        }
        return entry;
    }

    /**
     * Rewrites the whole table: it clears it first, then inserts every in-memory entry.
     */
    public void saveAll() {
        List<CacheEntry> caches = new ArrayList<>();
        for (Map.Entry<String, CacheEntry> cacheMapEntry : cacheMap.entrySet()) {
            caches.add(cacheMapEntry.getValue());
        }
        dbHelper.clearCache();
        dbHelper.insertCache(caches);
    }

    /**
     * LOAD_REFRESH puts the new page first; at three pages it drops the last page before doing so.
     * For example, "A=::=B=::=C" refreshed with D becomes "D=::=A=::=B". LOAD_MORE appends only
     * while fewer than three pages are held. Any other mode replaces the content with a single
     * page.
     */
    public void updateCache(final String key, String content, NewsRequest2.LoadMode mode) {
        CacheEntry entry = cacheMap.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            entry.content = content;
            entry.key = key;
            entry.pageCount = 1;
        } else {
            if (mode == NewsRequest2.LoadMode.LOAD_REFRESH) {
                if (entry.pageCount < 3) {
                    entry.content = content + "=::=" + entry.content;
                    entry.pageCount++;
                } else {
                    entry.content = entry.content.substring(0, entry.content.lastIndexOf("=::="));
                    entry.content = content + "=::=" + entry.content;
                }
            } else if (mode == NewsRequest2.LoadMode.LOAD_MORE) {
                if (entry.pageCount < 3) {
                    entry.content = entry.content + "=::=" + content;
                    entry.pageCount++;
                }
            } else {
                entry.content = content;
                entry.key = key;
                entry.pageCount = 1;
            }
        }

        // The timestamp resets even when LOAD_MORE ignored the page, so the entry counts as fresh
        // again.
        entry.timestamp = System.currentTimeMillis();
        cacheMap.put(key, entry);
    }
}
