/*
 * Abstract FrameLayout for an ad slot made of three children: a loading view, a failed view and an
 * ad container. It switches their visibility as an ad loads, fails or shows. Callers chain the
 * setters, then call loadAd, which checks the network and hands off by adType to the subclass's
 * preferred or fallback loader; hideAd dispatches the same way to the hide methods. The child
 * views are looked up in onFinishInflate, so a view built in code rather than inflated keeps them
 * null, and every visibility step on them is then skipped.
 */
package com.bralerix.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.application.AppHelper;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.R;

public abstract class BaseCombineAdView extends FrameLayout {

    protected ViewGroup adContainer;
    protected View failedView;
    protected View loadingView;

    /**
     * Set and cleared by the attach and detach callbacks below; the subclass's asynchronous ad
     * callbacks check it before touching views or storing results.
     */
    protected boolean attached = false;
    protected AdEventListener listener;

    protected String adUnitId;
    protected String adSourceId;
    protected String adTag;
    protected int adType;
    /**
     * Number of ads requested; in CombineAdView only the admob loader passes it on.
     */
    protected int adCount = 1;

    protected boolean hideKeyboardOnClick = false;

    public BaseCombineAdView(Context context) {
        this(context, null, 0);
    }

    public BaseCombineAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCombineAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside the super constructor chain, so an override runs before a subclass's
        // own field initializers and constructor body.
        init();
    }

    public void init() {

    }

    public BaseCombineAdView setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public BaseCombineAdView setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseCombineAdView setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public BaseCombineAdView setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
        return this;
    }

    public BaseCombineAdView setAdTag(String moduleTag) {
        this.adTag = moduleTag;
        return this;
    }

    public BaseCombineAdView setHideKeyboardOnClick(boolean hide) {
        this.hideKeyboardOnClick = hide;
        return this;
    }

    /**
     * With no network the failed view is shown at once and nothing is requested. adType 2 selects
     * the preferred loader and 1 the fallback; any other value does nothing and leaves the views
     * as they were.
     */
    public void loadAd() {
        if (!NetworkUtils.isNetworkAvailable(AppHelper.getContext())) {
            showFailedView();
        } else {
            if (adType == 2) {
                loadPreferredAd();
            } else if (adType == 1) {
                loadFallbackAd();
            }
        }
    }

    /**
     * 隐藏广告 统一接口
     */
    public void hideAd() {
        // Both hide paths pass reset false, so the subclass hides the container as well as
        // releasing the ad.
        if (adType == 2) {
            hideKoalaAd(false);
        } else if (adType == 1) {
            hideAdmobAd(false);
        }
    }

    protected abstract void hideKoalaAd(boolean reset);

    protected abstract void hideAdmobAd(boolean reset);

    /**
     * 载入广告失败
     */
    public void showFailedView() {
        if (failedView != null) {
            failedView.setVisibility(VISIBLE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (adContainer != null) {
            adContainer.setVisibility(GONE);
        }

        // A failure reaches the listener as onAdClosed; showLoadingView below makes no listener
        // call.
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * 显示正在载入
     */
    public void showLoadingView() {
        if (failedView != null) {
            failedView.setVisibility(GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }

        if (adContainer != null) {
            adContainer.setVisibility(GONE);
        }
    }

    protected abstract void loadKoalaAd(boolean reload);

    protected abstract void loadAdmobAd(boolean reload);

    protected abstract void loadPreferredAd();

    protected abstract void loadFallbackAd();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids are searched among all descendants, including a layout a subclass constructor added,
        // so each field is null when the layout lacks that id.
        loadingView = findViewById(R.id.ad_view_loading);
        adContainer = (ViewGroup) findViewById(R.id.ad_view);
        failedView = findViewById(R.id.ad_view_failed);
    }
}
