package com.bralerix.news.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * What a news page may ask of the app, from its scripts: retry a failed page, open a url (in a new
 * page of the window), report an event, say it is ready, and show or hide the loading bar. The
 * requests reach the callback on the main thread.
 */
public class JsBridge {

    public interface Callback {
        void onRetry();

        void onOpenUrl(String url);

        void reportEvent(String layerName, String pageName, String from, String to);

        void onReady();

        void setLoadingVisible(boolean loadingVisible);
    }

    private final WebView webView;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JsBridge(WebView webView, Callback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    /** The name the page reaches this bridge under (window.newsBridge). */
    public String getInterfaceName() {
        return "newsBridge";
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    @JavascriptInterface
    public void retry() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRetry();
            }
        });
    }

    @JavascriptInterface
    public void openUrl(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onOpenUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void reportEvent(final String layerName, final String pageName, final String from, final String to) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.reportEvent(layerName, pageName, from, to);
            }
        });
    }

    @JavascriptInterface
    public void ready() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
    }

    @JavascriptInterface
    public void setLoadingVisible(final boolean visible) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.setLoadingVisible(visible);
            }
        });
    }
}
