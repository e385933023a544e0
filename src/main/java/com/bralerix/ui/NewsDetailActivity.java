/*
 * Shows a news article inside the web views of a WebViewWindow and reports reading analytics for
 * it. onCreate reads the URL, id, publisher, source and optional news parcel from the intent and
 * finishes at once unless both the URL and the id are non-empty. It then binds the toolbar and
 * opens the URL through onOpenUrl, which reuses or creates a NewsWebView wired to this activity's
 * chrome client, view client and JS bridge callbacks. Those callbacks drive the progress bar,
 * share visibility and page-time events. onResume and onPause add visible time to durationMillis,
 * which onStop logs and then clears.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.inputmethod.latin.utils.StringUtils;
import com.qisiemoji.inputmethod.R;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.bridge.JsBridge;
import com.bralerix.news.bridge.ScriptBuilder;
import com.bralerix.news.layer.DetailLayerNew;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.news.web.ApiServiceInjecter;
import com.bralerix.news.web.NewsWebChromeClient;
import com.bralerix.news.web.NewsWebViewClient;
import com.bralerix.news.web.PageProgress;
import com.bralerix.news.widget.NewsWebView;
import com.bralerix.news.widget.WebViewWindow;

import java.util.Stack;

public class NewsDetailActivity extends BaseActivity implements JsBridge.Callback,
        NewsWebChromeClient.Callback, NewsWebViewClient.Callback, WebViewWindow.PageEventReporter {

    /**
     * The createIntent overloads write these extra keys and parseIntent reads them back, so the
     * two must stay in step.
     */
    private static final String INTENT_KEY_NEWS_URL = "url";
    private static final String INTENT_KEY_NEWS_ITEM_ID = "id";
    private static final String INTENT_KEY_NEWS_PUBLISHERNAME = "source_text";
    private static final String INTENT_KEY_NEWS_SOURCE = "key_source";
    private static final String INTENT_KEY_NEWS = "news";
    /**
     * parseIntent treats any URL that starts with this prefix as a trends page, but onPageEvent
     * and setLoadingVisible match it only by exact equality.
     */
    private static final String TRENDS_URL_HEAD = "http://news.example/trends";
    private String url; //url
    private String newsId;
    private String sourceText;
    private String keySource;
    /**
     * This is the last URL accepted by onOpenUrl, and onShare shares it. The local variable of the
     * same name in onPageEvent hides this field.
     */
    private String currentUrl;
    private NewsList.News news;
    /**
     * parseIntent may switch this to Trends, and it does so before initViews and
     * onCreateOptionsMenu read it.
     */
    private DetailLayerNew.DetailType detailType = DetailLayerNew.DetailType.ThirdParty;
    private MenuItem shareMenuItem;
    /**
     * Holds visible time summed over every resume/pause pair; onStop reports it and resets it to
     * 0.
     */
    private long durationMillis;//detail duration time
    /**
     * A value of 0 means no visible interval is running. onResume sets it and onDestroy clears it.
     */
    private long resumeTimeMillis;
    private WebViewWindow webViewWindow;
    private ProgressBar progressBar;
    private AppCompatTextView titleView;
    private AppCompatTextView urlView;

    public static Intent createIntent(Context context, String publisherName, String url, String itemId, String source) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(INTENT_KEY_NEWS_URL, url);
        intent.putExtra(INTENT_KEY_NEWS_ITEM_ID, itemId);
        intent.putExtra(INTENT_KEY_NEWS_PUBLISHERNAME, publisherName);
        intent.putExtra(INTENT_KEY_NEWS_SOURCE, source);
        return intent;
    }

    /**
     * Same extras as the other overload plus the news parcel, which onShare and onStop need for
     * their analytics; without it both skip their news fields.
     */
    public static Intent createIntent(Context context, String publisherName, String url, String itemId, String source, NewsList.News news) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(INTENT_KEY_NEWS_URL, url);
        intent.putExtra(INTENT_KEY_NEWS_ITEM_ID, itemId);
        intent.putExtra(INTENT_KEY_NEWS_PUBLISHERNAME, publisherName);
        intent.putExtra(INTENT_KEY_NEWS_SOURCE, source);
        intent.putExtra(INTENT_KEY_NEWS, news);
        return intent;
    }

    /**
     * tree_source is put even when keySource is null, but news_id is added only when non-empty.
     */
    private void addCommonParams(NewsEvent newsEvent) {
        newsEvent.put("tree_source", keySource);
        if (!TextUtils.isEmpty(newsId)) {
            newsEvent.put("news_id", newsId);
        }
    }

    /**
     * The chrome client and the view client share one PageProgress instance. The JS bridge is
     * registered before loadUrl so the first page already sees the interface. An empty URL leaves
     * a fully wired view that loads nothing.
     */
    private void setupWebView(NewsWebView webView, String url) {
        ApiServiceInjecter apiServiceInjecter = new ApiServiceInjecter(webView, null);
        webView.setupApiServiceInjecter(apiServiceInjecter);
        PageProgress progressChangeListener = new PageProgress();
        NewsWebChromeClient webChromeClient = new NewsWebChromeClient(this, webView, progressChangeListener);
        webView.setWebChromeClient(webChromeClient);
        NewsWebViewClient webApiClient = new NewsWebViewClient(this, webView, null, progressChangeListener);
        webView.setWebViewClient(webApiClient);
        JsBridge addJsInterface = new JsBridge(webView, this);
        webView.addJavascriptInterface(addJsInterface, addJsInterface.getInterfaceName());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Trends pages keep the fixed title set in initViews and ignore updates here. The URL row is
     * hidden whenever titleUrl is empty.
     */
    private void updateTitle(String title, String titleUrl) {
        if (detailType != DetailLayerNew.DetailType.Trends) {
            urlView.setVisibility(
                    TextUtils.isEmpty(titleUrl) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            urlView.setText(titleUrl);
        }
    }

    /**
     * With a publisher name, the title shows the name and the URL row shows the domain. Without
     * one, the domain becomes the title and the null titleUrl hides the URL row.
     */
    private void bindContent() {
        if (!TextUtils.isEmpty(sourceText)) {
            updateTitle(sourceText, StringUtils.getDomain(url));
        } else {
            updateTitle(StringUtils.getDomain(url), null);
        }
        webViewWindow.setPageEventReporter(this);
        // The page event reporter is set before the first page is opened.
        onOpenUrl(url);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        titleView = (AppCompatTextView) findViewById(com.qisiemoji.inputmethod.R.id.news_title_text);
        urlView = (AppCompatTextView) findViewById(com.qisiemoji.inputmethod.R.id.news_title_url);
        progressBar = (ProgressBar) findViewById(com.qisiemoji.inputmethod.R.id.progress_bar);
        webViewWindow = (WebViewWindow) findViewById(com.qisiemoji.inputmethod.R.id.web_view_window);
        // Trends pages get a fixed string title and no URL row.
        if (detailType == DetailLayerNew.DetailType.Trends) {
            titleView.setText(com.qisiemoji.inputmethod.R.string.news_trends_title);
            urlView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when url and newsId are both non-empty; the fields are assigned even when
     * it returns false. For example, TRENDS_URL_HEAD + "?x" still switches detailType to Trends,
     * because this check uses a prefix.
     */
    private boolean parseIntent() {
        boolean isIntentOk = false;
        if (getIntent() != null) {
            url = getIntent().getStringExtra(INTENT_KEY_NEWS_URL);
            newsId = getIntent().getStringExtra(INTENT_KEY_NEWS_ITEM_ID);
            sourceText = getIntent().getStringExtra(INTENT_KEY_NEWS_PUBLISHERNAME);
            keySource = getIntent().getStringExtra(INTENT_KEY_NEWS_SOURCE);
            news = getIntent().getParcelableExtra(INTENT_KEY_NEWS);
            if (!TextUtils.isEmpty(url) && url.startsWith(TRENDS_URL_HEAD)) {
                detailType = DetailLayerNew.DetailType.Trends;
            }
            isIntentOk = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(newsId);
        }

        return isIntentOk;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected Analytics.Params passThrough(Analytics.Params params) {
        // A missing source is reported as "Unknown".
        String source = TextUtils.isEmpty(keySource) ? "Unknown" : keySource;
        return params.putParam("key_source", source);
    }

    /**
     * Resets the window and reopens the original intent URL, not currentUrl.
     */
    @Override
    public void onRetry() {
        hideProgress();
        webViewWindow.reset();
        onOpenUrl(url);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // Only a value of exactly 100 counts as finished and hides the bar; any other value
            // shows it.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageEvent(NewsWebView.PageEvent pageEvent) {
        String currentUrl = pageEvent.getUrl();
        long start = pageEvent.getStart();
        long end = pageEvent.getEnd();
        long loadTime = pageEvent.getLoadTime();
        long readTime = pageEvent.getReadTime();
        int scrollDepth = pageEvent.getScrollDepth();
        int trendsType;
        // trendsType is 2 when this page is the trends page itself, 3 when the page before it was,
        // and 1 otherwise. Stack [trends, article]: the first pop removes article, the second
        // returns trends, giving 3. Stack [article]: after one pop the stack is empty, giving 1.
        if (TextUtils.equals(TRENDS_URL_HEAD, currentUrl)) {
            trendsType = 2;
        } else {
            // drop the current page, then check whether the previous one was the trends page
            Stack<String> stack = webViewWindow.getUrlStack();
            // This assumes the stack holds at least the current page, because Stack.pop on an
            // empty stack throws EmptyStackException.
            stack.pop();
            trendsType = stack.isEmpty() ? 1 : TextUtils.equals(TRENDS_URL_HEAD, stack.pop())
                    ? 3 : 1;
        }
        // Every metric is sent as a decimal string, and the page URL is sent as the title.
        NewsEvent newsEvent = new NewsEvent("layout_app_news", "web_page_time", "time");
        newsEvent.setStartTime(String.valueOf(start)).setEndTime(String.valueOf(end))
                .setLoadTime(String.valueOf(loadTime)).setReadTime(String.valueOf(readTime))
                .setScrollDepth(String.valueOf(scrollDepth)).setTitle(currentUrl);
        newsEvent.put("trends_type", String.valueOf(trendsType));
        addCommonParams(newsEvent);
        NewsEvent.send(newsEvent);
    }

    @Override
    public void onOpenUrl(String url) {
        // URLs that match this pattern are ignored completely: nothing loads and currentUrl is
        // left unchanged.
        if (!url.matches("http.+?newsmaster.onelink.me.+?play.google.com.+?detail%3Fitem_id.*")) {
            currentUrl = url;
            NewsWebView webView = webViewWindow.getCurrentWebView();
            // A load happens only when there is no current view, or when neither its URL nor its
            // initial URL equals the target. Reopening the page already shown does nothing.
            if (webView == null
                    || !(TextUtils.equals(url, webView.getUrl())
                    || TextUtils.equals(url, webView.getInitialUrl()))) {
                //load url in idle webview
                NewsWebView idleWebView = webViewWindow.getIdleWebView();
                // A new web view is created and wired only when the window has no idle one;
                // otherwise the idle one is reused.
                if (idleWebView == null) {
                    idleWebView = new NewsWebView(this, url);
                    webViewWindow.addWebView(idleWebView);
                    setupWebView(idleWebView, url);
                } else {
                    idleWebView.loadUrl(url);
                }
            }
        }
    }

    @Override
    public void reportEvent(String layerName, String pageName, String from, String to) {
        // If any argument is empty, the event is dropped.
        if (TextUtils.isEmpty(layerName) || TextUtils.isEmpty(pageName)
                || TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }

        // from is passed as the third constructor argument and to is sent as the event source.
        NewsEvent newsEvent = new NewsEvent(layerName, pageName, from);
        newsEvent.setSource(to);
        addCommonParams(newsEvent);
        NewsEvent.send(newsEvent);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void setLoadingVisible(boolean loadingVisible) {
        progressBar.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        if (shareMenuItem != null) {
            // The share item is hidden while the current URL equals the trends head exactly.
            shareMenuItem.setVisible(!TextUtils.equals(TRENDS_URL_HEAD,
                    webViewWindow.getCurrentUrl()));
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public String getPageName() {
        return "NewsDetail";
    }

    /**
     * The script runs only in the current web view and is skipped when there is none.
     */
    public void evaluateScript(String script) {
        NewsWebView webView = webViewWindow.getCurrentWebView();
        if (webView != null) {
            webView.executeScript(script);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When onCreate finishes here, Android goes straight to onDestroy without calling onResume
        // or onPause. Views stay unset, which is why onDestroy checks webViewWindow for null.
        if (!parseIntent()) {
            finish();
            return;
        }
        setContentView(com.qisiemoji.inputmethod.R.layout.layout_news_detail_activity);
        // bindContent relies on the views that initViews looks up, so initViews must run first.
        initViews();
        bindContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.qisiemoji.inputmethod.R.menu.menu_news_details, menu);
        shareMenuItem = menu.findItem(com.qisiemoji.inputmethod.R.id.share_icon);
        // Trends pages hide share from the start; setLoadingVisible can change this later.
        if (detailType == DetailLayerNew.DetailType.Trends) {
            shareMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing this ensures no stale start time is used for a later interval.
        resumeTimeMillis = 0L;
        if (webViewWindow != null) {
            webViewWindow.reset();
        }
        // Sends any events still queued in NewsEvent.
        NewsEvent.flush();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the window's history first and falls back to the default handling
        // only when no earlier page exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideProgress();
            if (webViewWindow.canGoBack()) {
                webViewWindow.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts like back, but it finishes with the transition when there is no history, and
        // it still calls super.
        if (id == android.R.id.home) {
            hideProgress();
            if (webViewWindow.canGoBack()) {
                webViewWindow.goBack();
            } else {
                supportFinishAfterTransition();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        webViewWindow.onPause();
        long endTime = System.currentTimeMillis();
        // Only a positive interval is added. For example, a resume at 1000 and a pause at 4000 add
        // 3000; a zero start time adds nothing.
        if (resumeTimeMillis > 0 && endTime > resumeTimeMillis) {
            durationMillis = durationMillis + endTime - resumeTimeMillis;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewWindow.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    // for share
    public void onShare(MenuItem menuItem) {
        // The shared text is currentUrl, the page last opened, rather than the intent URL.
        String shareTitle = getResources().getString(com.qisiemoji.inputmethod.R.string.text_share);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, currentUrl);
        startActivity(Intent.createChooser(sendIntent, shareTitle));
        //for dotting
        Analytics.Params params = Analytics.newParams();
        // Without news, the share event is logged with empty params and the realtime log is
        // skipped.
        if (news != null) {
            params.putParam("id", String.valueOf(news.id));
            params.putParam("newsId", String.valueOf(news.id));
            params.putParam("mediaType", news.mediaType);
            params.putParam("source", news.sourceName);
        }
        TraceLogger.logUserEventWithParams(AppHelper.getContext(),
                "layout_app_news",
                "item_share",
                "item",
                params);
        Analytics.Params realtimeParams;
        if (news != null) {
            realtimeParams = TopbuzzSeed.fillNewsRealtimeExtra(news);
            TraceLogger.logRealtimeWithParams(AppHelper.getContext(),
                    "layout_app_news_rt",
                    "item_share",
                    "item",
                    realtimeParams);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // getPageName always returns "NewsDetail", so in practice this depends only on news being
        // present.
        if (!TextUtils.isEmpty(getPageName()) && news != null) {
            Analytics.Params params = TopbuzzSeed.fillNewsRealtimeExtra(news);
            params.putParam("duration", String.valueOf(durationMillis));
            TraceLogger.logActivityEnd(this, getPageName(), params, true);
        }
        // The duration is reset even when nothing was logged, and the page script is then told the
        // window is hidden.
        durationMillis = 0;
        evaluateScript(ScriptBuilder.buildScript("onWindowHide"));
    }
}
