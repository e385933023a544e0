/*
 * Shows a web-based FAQ page whose URL is built from the locale language, country, build flag and
 * device manufacturer. The WebView is configured in onCreate and the page is loaded in
 * onPostCreate. Load errors redirect to a bundled error page, which is then filled with localized
 * strings through a JavaScript call. The page can call Android.refresh() to reload the FAQ URL.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.Locale;

public class FaqActivity extends BaseActivity {
    /**
     * Compared in both WebViewClient callbacks: once to inject the message, and once to avoid
     * reloading the error page when it fails itself.
     */
    private static final String ASSET_ERROR_PAGE = "file:///android_asset/network_error.html";
    private WebView webView;
    private String pageUrl;
    /**
     * Created in onCreate on the main thread. The JavaScript bridge posts its reload here because
     * WebView methods must run on the main thread.
     */
    private Handler handler;

    public static Intent createIntent(Context context) {
        return new Intent(context, FaqActivity.class);
    }

    @Override
    public String getPageName() {
        return "FAQ";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_faq);
        webView = (WebView) findViewById(R.id.web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebSettings settings = webView.getSettings();
        // Needed for both the injected showMessage call and the Android bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultFixedFontSize(13);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(true);
        settings.setSaveFormData(false);
        webView.setWebViewClient(new FaqWebViewClient());
        // Exposed to page scripts as the global object "Android", which offers refresh().
        webView.addJavascriptInterface(new FaqJsBridge(this), "Android");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the activity, and the item is still passed to the superclass.
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Locale locale = getResources().getConfiguration().locale;
        // The package name depends on the OEM flag, and the version is fixed. The full URL is kept
        // in pageUrl so refresh can reload exactly the same page.
        pageUrl = "https://api.appvendor.example/assets/getAssets?" +
                        "packageName=" + (AppConfig2.OEM_BUILD ? "com.kikaoem.qisiemoji.inputmethod" : "com.leagoo.qisiemoji.inputmethod") +
                        "&lang=" + locale.getLanguage() +
                        "&country=" + UrlUtils.getCountry() +
                        "&version=" + "4004" +
                        "&phone=" + Build.MANUFACTURER +
                        "&type=faq";
        webView.loadUrl(pageUrl);
    }

    public class FaqJsBridge {
        @SuppressWarnings("unused")
        Context activity;

        FaqJsBridge(Context context) {
            this.activity = context;
        }

        /**
         * Called from the page's JavaScript to reload the FAQ page.
         */
        @JavascriptInterface
        public void refresh() {
            // The handler is null before onCreate runs, in which case the refresh request is
            // dropped.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(pageUrl);
                        }
                    }
                });
            }
        }
    }

    public static class FaqWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView webView, String page) {
            super.onPageFinished(webView, page);
            // Only the bundled error page receives the title, message and retry label, passed as
            // three quoted arguments to its showMessage function.
            if (ASSET_ERROR_PAGE.equals(page)) {
                webView.loadUrl("javascript:showMessage('"
                        + jsEscape(webView.getResources().getString(R.string.faq_error_title))
                        + "','"
                        + jsEscape(webView.getResources().getString(R.string.faq_error_message))
                        + "','"
                        + jsEscape(webView.getResources().getString(R.string.online_retry_btn)) + "')");
            }
        }

        /**
         * Backslashes are escaped before quotes, so the backslash added in front of a quote is not
         * doubled: It's becomes It\'s.
         */
        private static String jsEscape(String s) {
            return s.replace("\\", "\\\\").replace("'", "\\'");
        }

        @Override
        public void onReceivedError(WebView webView, int err, String description,
                String failingUrl) {
            super.onReceivedError(webView, err, description, failingUrl);
            if (!ASSET_ERROR_PAGE.equals(failingUrl)) {
                webView.loadUrl(ASSET_ERROR_PAGE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
            // Every link is loaded in this same WebView instead of being handed to another app.
            webView.loadUrl(url);
            return true;
        }
    }
}
