// Stand-in for the native-ad SDK's HttpUtils (com.zendanex.adsdk, the part the first commit lacks):
// the usage report it would post to the ad server is only logged.
package com.zendanex.adsdk.utils;

public class HttpUtils {

    public static void post(String url, String body) {
        Logger.debug("post " + url + " " + body);
    }
}
