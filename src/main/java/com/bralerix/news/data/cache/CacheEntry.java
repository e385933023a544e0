package com.bralerix.news.data.cache;

/**
 * Holds one cached response, its save time, page count and expiry flag.
 */
public class CacheEntry {
    public String key;
    public long timestamp;
    public String content;
    public boolean expired;
    public int pageCount;
}
