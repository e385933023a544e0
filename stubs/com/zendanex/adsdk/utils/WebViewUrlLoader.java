// Stand-in for the native-ad SDK's WebViewUrlLoader (com.zendanex.adsdk, the part the first commit
// lacks), which would follow a click URL's redirects in a hidden WebView: here no page is loaded
// and the URL itself is the final one.
package com.zendanex.adsdk.utils;

import android.content.Context;

import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.UrlLoadTask;

import java.util.HashSet;

public class WebViewUrlLoader {

    private volatile String url;

    public void load(Context context, final String initialUrl, final NativeAdCallbacks.AdOpenListener listener,
            String slotId, UrlLoadTask task, long startTime, HashSet<String> visitedUrls) {
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                url = initialUrl;
                listener.onOpened(initialUrl);
            }
        });
    }

    public String getUrl() {
        return url;
    }
}
