/*
 * Shows a web page in a WebView under a toolbar and progress bar, and exposes a script bridge
 * named "Android". Through the bridge the page can show dialogs, copy text, share, read the user
 * agent, reload, log, and open the browser or Google Play. URL, title and source come from intent
 * extras: onCreate sets up views, settings and clients and logs a show event, then onPostCreate
 * loads the URL. Back and up finish this screen and open the navigation screen, and stopping the
 * screen destroys the WebView and finishes it. For push launches, the push id is added to the
 * logged event parameters.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bralerix.analytics2.Analytics;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.AppLauncher;
import com.qisiemoji.inputmethod.R;

public class WebPageActivity extends BaseActivity {
    private String pageUrl;
    private String pageTitle;
    private String keySource;
    /**
     * Read only for push launches; -1 if that extra is missing, and 0 for any other source.
     */
    private int pushId;
    /**
     * Cached in onPostCreate so the bridge's getUA can return it without touching the WebView from
     * the bridge thread.
     */
    private String userAgent;

    private WebView webView;
    private ProgressBar progressBar;
    private ViewGroup rootLayout;
    /**
     * Created on the main thread in onCreate; bridge methods post their UI work through it.
     */
    private Handler handler;

    /**
     * NEW_TASK with CLEAR_TASK starts the page as the only activity of a fresh task, which also
     * allows a launch from a non-activity context. The id goes under "pub_id", which onCreate
     * reads back only when the source is "push".
     */
    public static Intent createPushIntent(Context context, int id, String pageUrl, String pageTitle) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("pub_id", id);
        intent.putExtra("page_url", pageUrl);
        intent.putExtra("page_title", pageTitle);
        intent.putExtra("key_source", "push");

        return intent;
    }

    /**
     * Uses the same task flags as the push intent; a source equal to "push" in any letter case
     * would also make onCreate read a push id, which would then default to -1.
     */
    public static Intent createIntent(Context context, String pageUrl, String pageTitle, String source) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("page_url", pageUrl);
        intent.putExtra("page_title", pageTitle);
        intent.putExtra("key_source", source);

        return intent;
    }

    @Override
    public String getPageName() {
        return "WebPage";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        Intent intent = getIntent();
        if (intent != null) {
            keySource = intent.getStringExtra("key_source");
            if ("push".equalsIgnoreCase(keySource)) {
                pushId = intent.getIntExtra("pub_id", -1);
            }
            pageTitle = intent.getStringExtra("page_title");
            pageUrl = intent.getStringExtra("page_url");
        }
        setContentView(R.layout.activity_webpage_layout);
        rootLayout = (ViewGroup) findViewById(R.id.root);
        webView = (WebView) findViewById(R.id.web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(pageTitle);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Starts at 10 so the bar shows movement before the first callback; onProgressChanged
        // ignores values of 10 or less, so the bar never drops below this.
        progressBar.setProgress(10);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(false);
        // From Lollipop on, mixed content is blocked by default; compatibility mode lets the page
        // load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new PageWebViewClient());
        // Page script reaches the @JavascriptInterface methods of WebAppInterface through the
        // global object "Android".
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console output to logcat; a null message is not logged and returns
                // false.
                if (consoleMessage != null) {
                    String message = consoleMessage.message();
                    int lineNumber = consoleMessage.lineNumber();
                    String sourceId = consoleMessage.sourceId();
                    Log.i("WebPageActivity", String.format("[%s] sourceID: %s, lineNumber: %d, message: %s",
                            consoleMessage.message(), sourceId, lineNumber, message));
                    return super.onConsoleMessage(consoleMessage);
                }
                return false;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(WebPageActivity.this).setMessage(message).setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null && newProgress > 10) {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        Analytics.Params params = Analytics.newParams();
        // A push launch also sends the same parameters as a realtime event.
        if ("push".equalsIgnoreCase(keySource)) {
            params.putParam("push_id", String.valueOf(pushId));
        }
        params.putParam("key_source", keySource);
        params.putParam("page_url", pageUrl);
        params.putParam("page_title", pageTitle);
        TraceLogger.logUserEventWithParams(this, "web_page", "show", "page", params);
        if ("push".equalsIgnoreCase(keySource)) {
            TraceLogger.logRealtimeEventWithParams(this, "push", "source", "tech", params);
            TraceLogger.markAutoCorrect(this, "core_count_notification_click");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop normally runs first and has already released the WebView, so the null checks make
        // this second call do nothing.
        releaseWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so default back handling never runs and the page's own history is
        // not walked back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnToNavigation();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                returnToNavigation();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read on the main thread before the first load, then kept for getUA.
        userAgent = webView.getSettings().getUserAgentString();
        // Loading waits until onCreate has installed the views, settings, clients and bridge.
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onStop() {
        // The page does not outlive leaving the foreground: the WebView is destroyed and the
        // activity finished, so coming back needs a new launch.
        super.onStop();
        releaseWebView();
        finish();
    }

    /**
     * Finishes first, then opens the navigation screen with CLEAR_TOP, which reuses an existing
     * instance in the task and removes the activities above it. Last, it logs the back event with
     * the page's URL and title.
     */
    private void returnToNavigation() {
        finish();
        Intent intent = NavigationActivity.createIntentWithSource(this, "web_page");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Analytics.Params params = Analytics.newParams();
        if ("push".equalsIgnoreCase(keySource)) {
            params.putParam("push_id", String.valueOf(pushId));
        }
        params.putParam("page_url", pageUrl);
        params.putParam("page_title", pageTitle);
        TraceLogger.logUserEventWithParams(this, "web_page", "back_from_h5", "item", params);
    }

    private void releaseWebView() {
        // The WebView is detached from the layout before destroy(); nulling the field makes later
        // calls and the refresh runnable skip it.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Page script calls these methods on a background thread, not the main thread, so the ones
     * that touch the UI or the WebView post their work to handler.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void alert(final String title, final String message) {
            // An empty or null message shows nothing.
            if (!TextUtils.isEmpty(message)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
                builder.create();
                builder.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean copyToClipboard(String content) {
            boolean ok;
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Web page", content);
                clipboardManager.setPrimaryClip(clip);
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
            return ok;
        }

        @JavascriptInterface
        public String getUA() {
            if (!TextUtils.isEmpty(userAgent)) {
                return userAgent;
            }
            return null;
        }

        @JavascriptInterface
        public void log(String message) {
            if (!TextUtils.isEmpty(message)) {
                Log.i("WebPageActivity", message);
            }
        }

        @JavascriptInterface
        public void refresh() {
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

        @JavascriptInterface
        public void share(String content) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(sendIntent);
                Analytics.Params params = Analytics.newParams();
                if ("push".equalsIgnoreCase(keySource)) {
                    params.putParam("push_id", String.valueOf(pushId));
                }
                params.putParam("page_url", pageUrl);
                params.putParam("to_share", content);
                params.putParam("page_title", pageTitle);
                TraceLogger.logUserEventWithParams(mContext, "web_page", "to_share", "item", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toBrowser(String goToUrl) {
            // An empty URL is ignored, and the event is logged only when opening the browser does
            // not throw.
            if (!TextUtils.isEmpty(goToUrl)) {
                try {
                    AppLauncher.openBrowser(mContext, goToUrl);
                    Analytics.Params params = Analytics.newParams();
                    if ("push".equalsIgnoreCase(keySource)) {
                        params.putParam("push_id", String.valueOf(pushId));
                    }
                    params.putParam("page_url", pageUrl);
                    params.putParam("to_url", goToUrl);
                    params.putParam("page_title", pageTitle);
                    TraceLogger.logUserEventWithParams(mContext, "web_page", "to_browser", "item", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void toGooglePlayWithRef(String pkName, String ref) {
            // Needs a package name; ref is passed on and logged as given.
            if (!TextUtils.isEmpty(pkName)) {
                AppLauncher.openGooglePlayWithRef(mContext, pkName, ref);
                Analytics.Params params = Analytics.newParams();
                if ("push".equalsIgnoreCase(keySource)) {
                    params.putParam("push_id", String.valueOf(pushId));
                }
                params.putParam("page_url", pageUrl);
                params.putParam("to_gp", pkName);
                params.putParam("ref", ref);
                params.putParam("page_title", pageTitle);
                TraceLogger.logUserEventWithParams(mContext, "web_page", "to_gp", "item", params);
            }
        }
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String errorPage = "file:///android_asset/network_error.html";
            if (!errorPage.equals(failingUrl)) {
                view.loadUrl(errorPage);
            }
        }

        /**
         * Both branches return true, so the WebView never follows a link on its own. A link to
         * another host opens in the browser, while a link to another path on the page's host is
         * loaded here explicitly.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the page's own site loads here, beside the bridge; another site opens in the
            // browser.
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                AppLauncher.openBrowser(WebPageActivity.this, url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
}
