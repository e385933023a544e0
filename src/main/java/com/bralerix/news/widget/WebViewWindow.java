package com.bralerix.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The pages of an in-app news reading, one web view each, stacked: the top one is on screen.
 * Back goes back inside the top page first, then closes it; a closed page's web view waits,
 * hidden, to be reused for the next page opened. Each page that leaves the screen is reported
 * with how it was read.
 */
public class WebViewWindow extends FrameLayout {

    public interface PageEventReporter {
        void onPageEvent(NewsWebView.PageEvent pageEvent);
    }

    private final List<NewsWebView> pages = new ArrayList<>();
    private final List<NewsWebView> idle = new ArrayList<>();
    private PageEventReporter reporter;

    public WebViewWindow(Context context) {
        super(context);
    }

    public WebViewWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEventReporter(PageEventReporter reporter) {
        this.reporter = reporter;
    }

    public NewsWebView getCurrentWebView() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public String getCurrentUrl() {
        NewsWebView current = getCurrentWebView();
        if (current == null) {
            return null;
        }
        return current.getUrl() != null ? current.getUrl() : current.getInitialUrl();
    }

    /** The urls of the open pages, the bottom first; a copy the caller may change. */
    public Stack<String> getUrlStack() {
        Stack<String> urls = new Stack<>();
        for (NewsWebView page : pages) {
            urls.push(page.getUrl() != null ? page.getUrl() : page.getInitialUrl());
        }
        return urls;
    }

    private void report(NewsWebView page) {
        NewsWebView.PageEvent event = page.takePageEvent();
        if (event != null && reporter != null) {
            reporter.onPageEvent(event);
        }
    }

    private void show(NewsWebView page) {
        for (NewsWebView other : pages) {
            other.setVisibility(other == page ? View.VISIBLE : View.GONE);
        }
        page.onShown();
    }

    /** Opens a new page on top in this web view. */
    public void addWebView(NewsWebView webView) {
        NewsWebView current = getCurrentWebView();
        if (current != null) {
            report(current);
        }
        pages.add(webView);
        addView(webView, new LayoutParams(-1, -1));
        show(webView);
    }

    /** A web view of a closed page, put on top again for the next page; null when none waits. */
    public NewsWebView getIdleWebView() {
        if (idle.isEmpty()) {
            return null;
        }
        NewsWebView webView = idle.remove(idle.size() - 1);
        NewsWebView current = getCurrentWebView();
        if (current != null) {
            report(current);
        }
        pages.add(webView);
        show(webView);
        return webView;
    }

    public boolean canGoBack() {
        NewsWebView current = getCurrentWebView();
        return current != null && (current.canGoBack() || pages.size() > 1);
    }

    public void goBack() {
        NewsWebView current = getCurrentWebView();
        if (current == null) {
            return;
        }
        if (current.canGoBack()) {
            current.goBack();
            return;
        }
        if (pages.size() > 1) {
            report(current);
            pages.remove(pages.size() - 1);
            current.stopLoading();
            current.clearHistory();
            current.setVisibility(View.GONE);
            idle.add(current);
            show(getCurrentWebView());
        }
    }

    public void onPause() {
        NewsWebView current = getCurrentWebView();
        if (current != null) {
            current.onPause();
            report(current);
        }
    }

    public void onResume() {
        NewsWebView current = getCurrentWebView();
        if (current != null) {
            current.onResume();
            current.onShown();
        }
    }

    /** Closes every page and frees the web views. */
    public void reset() {
        NewsWebView current = getCurrentWebView();
        if (current != null) {
            report(current);
        }
        List<NewsWebView> all = new ArrayList<>(pages);
        all.addAll(idle);
        pages.clear();
        idle.clear();
        removeAllViews();
        for (NewsWebView webView : all) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}
