// Stand-in for the native-ad SDK's CachedUrl (com.zendanex.adsdk, the part the first commit lacks):
// a resolved click URL and how long it stays valid.
package com.zendanex.adsdk.nativeads;

public class CachedUrl {

    private final String url;
    private final long startTime;
    private final long timeout;

    public CachedUrl(String url, long startTime, long timeout) {
        this.url = url;
        this.startTime = startTime;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeout() {
        return timeout;
    }
}
