/*
 * Banner view that loads one ad, either from AdMob or from the ElviRio BannerAd in its inflated
 * layout. The remote config key banner_ad_type decides which network it tries first. If that
 * network fails, fallback tries the other one once, and a second failure shows the failed state
 * and hides the whole view. Callbacks touch the UI only while the inherited attached flag is set.
 * A successful load goes through showAdView, which reveals the ad and tells the listener the ad
 * opened. destroy releases the ElviRio banner and every AdMob view added to the container.
 */
package com.bralerix.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elvirio.ad.bannerad.BannerAd;
import com.elvirio.ad.bannerad.BannerAdListener;
import com.android.inputmethod.latin.LatinIME;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.application.AppHelper;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.EventLogger;
import com.qisiemoji.inputmethod.R;

public class CombineBannerAdView extends BaseCombineAdView {
    /**
     * Passed to the ElviRio banner before each of its loads.
     */
    protected String placementId;
    private BannerAd bannerAd;
    /**
     * Network tried first: "admob" means AdMob, and any other value means the ElviRio banner.
     */
    private String adType2 = "admob";
    /**
     * Cleared by the first fallback and set back nowhere here, so each instance switches networks
     * at most once.
     */
    private boolean retryAllowed = true;

    public CombineBannerAdView(Context context) {
        this(context, null);
    }

    public CombineBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombineBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = View.inflate(context, R.layout.combine_banner_ad_view, null);
        addView(rootView);

        // addView supplied these params. They are changed in place so the root fills the width,
        // wraps its height and is centered.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        // getString yields an empty string for an unset key, which the check below turns back into
        // admob. A missing config also keeps admob.
        FirebaseRemoteConfig firebaseRemoteConfig = IMEApplicationLike.getInstance().getFirebaseRemoteConfig();
        if (firebaseRemoteConfig != null) {
            adType2 = firebaseRemoteConfig.getString("banner_ad_type");
        }
        if (adType2.equals("")) {
            adType2 = "admob";
        }
    }

    /**
     * bannerAd is assigned only in onFinishInflate, so this path needs the view to have been
     * inflated from XML.
     */
    private void loadTimingBanner() {
        showLoadingView();
        bannerAd.setPlacementId(placementId);
        bannerAd.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onADReady() {
                EventLogger.getInstance().logEvent("Elvirio_banner_ad_ready", 2);
                // The ad is revealed only while the view is attached, but the ready event is
                // logged either way.
                if (attached) {
                    showAdView(bannerAd);
                }
            }

            @Override
            public void onADFail(String message) {
                // Fallback runs before the failure is logged, so the next load may already be
                // under way when the event is recorded.
                fallback();
                Bundle bundle = new Bundle();
                bundle.putString("error", message);
                EventLogger.getInstance().logEvent("Elvirio_banner_ad_fail", bundle, 2);
            }

            @Override
            public void onADClick() {
                EventLogger.getInstance().logEvent("Elvirio_banner_ad_click", 2);
            }
        });
        bannerAd.loadAd();
        EventLogger.getInstance().logEvent("Elvirio_banner_ad_load", 2);
    }

    // Tries the other ad network once, then gives up and shows the failed state.
    private void fallback() {
        if (retryAllowed) {
            retryAllowed = false;
            // adType2 names the network tried first, so the other one loads now: admob first means
            // the ElviRio banner, otherwise AdMob.
            if (adType2.equals("admob")) {
                loadTimingBanner();
            } else {
                loadAdmobAd(true);
            }
        } else {
            showFailedView();
        }
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Reveals the container and the given ad view, hides the loading and failed views, and reports
     * the ad as opened.
     */
    public void showAdView(View view) {
        if (adContainer != null) {
            adContainer.setVisibility(VISIBLE);
        }
        view.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void loadAd() {
        if (adType2.equals("admob")) {
            loadAdmobAd(true);
        } else {
            loadTimingBanner();
        }
    }

    @Override
    protected void loadPreferredAd() {
        loadKoalaAd(true);
    }

    @Override
    protected void loadFallbackAd() {
        loadAdmobAd(true);
    }

    @Override
    protected void hideKoalaAd(boolean fadeOut) {

    }

    @Override
    protected void loadKoalaAd(boolean allowFallback) {

    }

    @Override
    protected void hideAdmobAd(boolean fadeOut) {

    }

    @Override
    protected void loadAdmobAd(boolean allowFallback) {
        if (!AdHelper.getInstance().isAdTypeEnabled(1)) {
            if (attached && allowFallback) {
                showFailedView();
            }
            return;
        }

        AdManager.getInstance(AppHelper.getContext()).initMobileAds(AppHelper.getContext());
        hideAdmobAd(false);
        showLoadingView();

        // Each call creates a new AdView. It stays hidden in the container until onAdLoaded passes
        // it to showAdView.
        final AdView adView = new AdView(getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adSourceId);
        AdRequest.Builder builder = new AdRequest.Builder();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (attached && allowFallback) {
                    showAdView(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load goes to fallback, which may switch to the ElviRio banner or give
                // up.
                if (attached && allowFallback) {
                    fallback();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (attached) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    hideAdmobAd(true);
                    if (hideKeyboardOnClick) {
                        LatinIME.getInstance().hideWindow();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        // The view is added hidden, and bringToFront puts it above earlier children such as
        // previous AdViews.
        if (adContainer != null) {
            adContainer.addView(adView);
            adView.bringToFront();
            adView.setVisibility(GONE);
        }

        adView.loadAd(builder.build());
    }

    @Override
    public void showFailedView() {
        super.showFailedView();
        setVisibility(GONE);
    }

    /**
     * Called when the screen holding the banner is destroyed: releases the timing banner and every
     * AdMob AdView that loadAdmobAd added to adContainer.
     */
    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (adContainer != null) {
            // Walks backwards so that removeViewAt does not shift the indices still to be visited.
            // With children [AdView, X, AdView], index 2 is removed, then 1 is kept, then 0 is
            // removed.
            for (int i = adContainer.getChildCount() - 1; i >= 0; i--) {
                View child = adContainer.getChildAt(i);
                if (child instanceof AdView) {
                    ((AdView) child).destroy();
                    adContainer.removeViewAt(i);
                }
            }
        }
    }

    public CombineBannerAdView setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Finds the ElviRio banner inside the layout added by the constructor.
        bannerAd = findViewById(R.id.elvirio_bannerAd);
    }
}
