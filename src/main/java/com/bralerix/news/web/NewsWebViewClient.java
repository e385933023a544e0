package com.bralerix.news.web;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerix.news.widget.NewsWebView;

/**
 * Loads a news page in its web view: links to other web pages are opened as new pages of the
 * window (through the callback), the loading bar follows the page, and a loaded page gets the
 * news service injected and its load time recorded.
 */
public class NewsWebViewClient extends WebViewClient {

    public interface Callback {
        void onOpenUrl(String url);

        void setLoadingVisible(boolean loadingVisible);
    }

    private final Callback callback;
    private final NewsWebView webView;
    private final ApiServiceInjecter injecter;
    private final PageProgress progress;

    public NewsWebViewClient(Callback callback, NewsWebView webView, ApiServiceInjecter injecter,
                             PageProgress progress) {
        this.callback = callback;
        this.webView = webView;
        this.injecter = injecter;
        this.progress = progress;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
                && !TextUtils.equals(url, view.getUrl())) {
            callback.onOpenUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progress != null) {
            progress.onPageStarted();
        }
        callback.setLoadingVisible(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progress != null) {
            progress.onPageFinished();
            webView.setLoadTime(progress.getLoadTime());
        }
        ApiServiceInjecter pageInjecter = injecter != null ? injecter : webView.getApiServiceInjecter();
        if (pageInjecter != null) {
            pageInjecter.inject();
        }
        callback.setLoadingVisible(false);
    }
}
