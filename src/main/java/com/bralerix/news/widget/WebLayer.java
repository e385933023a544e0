package com.bralerix.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.web.CustomViewManager;

/**
 * A web page inside the news: either the item's own content (HTML from the server, shown with
 * the item's url as its base) or the publisher's page loaded from its url. The listener hears when
 * the own content is ready, when the page has been shown, and when loading failed.
 */
public class WebLayer {

    public interface Listener {
        /** The item's own content has been laid out. */
        void onContentReady();

        /** The main page could not be loaded. */
        void onLoadError();

        /** The page has finished loading and is on screen. */
        void onPageShown();
    }

    private final FrameLayout container;
    private final WebView webView;
    private Listener listener;
    private boolean selfContent;
    private boolean shown;
    private boolean failed;

    public WebLayer(Context context) {
        container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
        container.addView(webView, new FrameLayout.LayoutParams(-1, -2));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public View getView() {
        return container;
    }

    /**
     * Shows html as the item's own content when selfContent is set and there is html; otherwise
     * loads the page at url.
     */
    public void load(boolean selfContent, String url, String html) {
        this.selfContent = selfContent && html != null;
        shown = false;
        failed = false;
        if (this.selfContent) {
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Back while a page is still loading stops that load; the caller then walks the history.
     */
    public void onBackPressed() {
        if (!shown && !failed) {
            webView.stopLoading();
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        listener = null;
        container.removeView(webView);
        webView.stopLoading();
        webView.destroy();
    }

    /** A video of the page going full screen is shown over the news holding the page, and leaves with it. */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            NewsModel model = new NewsModel(false);
            model.object = new CustomViewManager.Content(view, callback);
            NewsMessenger.getInstance().send(new NewsMsg(NewsMsg.Type.NEWS_SHOW_FULLSCREEN, model, webView));
        }

        @Override
        public void onHideCustomView() {
            NewsMessenger.getInstance().send(new NewsMsg(NewsMsg.Type.NEWS_DISMISS_DETAIL, null, webView));
        }
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            failed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (shown || failed) {
                return;
            }
            shown = true;
            if (listener != null) {
                if (selfContent) {
                    listener.onContentReady();
                }
                listener.onPageShown();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                mainFrameFailed();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mainFrameFailed();
        }

        private void mainFrameFailed() {
            if (!failed) {
                failed = true;
                if (listener != null) {
                    listener.onLoadError();
                }
            }
        }
    }
}
