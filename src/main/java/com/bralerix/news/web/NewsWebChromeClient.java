/*
 * Forwards every progress update to the callback, first marking the shared PageProgress finished
 * once progress reaches 100. PageProgress keeps only its first finish, so this or the web view
 * client's onPageFinished, whichever comes first, fixes the load time. Titles are passed on only
 * from the web view given here.
 */
package com.bralerix.news.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes a news page's loading progress and title to the screen showing it.
 */
public class NewsWebChromeClient extends WebChromeClient {

    public interface Callback {
        void onProgressChanged(WebView webView, int newProgress);

        void onTitleChanged(String title);
    }

    private final Callback callback;
    private final WebView webView;
    private final PageProgress progress;

    public NewsWebChromeClient(Callback callback, WebView webView, PageProgress progress) {
        this.callback = callback;
        this.webView = webView;
        this.progress = progress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 100 && progress != null) {
            progress.onPageFinished();
        }
        callback.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (view == webView) {
            callback.onTitleChanged(title);
        }
    }
}
