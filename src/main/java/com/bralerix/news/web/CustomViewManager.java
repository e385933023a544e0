package com.bralerix.news.web;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * The fullscreen views that web pages ask for (a video going fullscreen). A page's view and the
 * callback that ends its fullscreen travel together as one Content.
 */
public class CustomViewManager {

    public static class Content {
        private final View view;
        private final WebChromeClient.CustomViewCallback callback;

        public Content(View view, WebChromeClient.CustomViewCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        public View getView() {
            return view;
        }

        public WebChromeClient.CustomViewCallback getCallback() {
            return callback;
        }
    }
}
