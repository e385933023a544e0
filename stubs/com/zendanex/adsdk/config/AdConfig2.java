// Stand-in for the native-ad SDK's AdConfig2 (com.zendanex.adsdk, the part the first commit lacks):
// the SDK's switches, fixed to plain values: no request throttle, no cache fetch, no tracking or
// reporting.
package com.zendanex.adsdk.config;

public class AdConfig2 {

    private static volatile long requestInterval;

    /** Milliseconds a new ad request must wait after the last one; 0 by default. */
    public static long getRequestInterval(boolean needFetch) {
        return requestInterval;
    }

    public static int getMagicSwitcher() {
        return 0;
    }

    public static int getTrackFlag() {
        return 0;
    }

    public static int getReportFlag() {
        return 0;
    }

    /** level (the log level) is not kept. */
    public static void setConfig(long interval, int level) {
        requestInterval = interval;
    }
}
