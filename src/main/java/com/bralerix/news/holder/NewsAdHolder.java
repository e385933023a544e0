/*
 * Shows one native ad inside a news list item, with a loading state, an ad state and an empty
 * fallback state. bind sets up analytics tracking, looks up the views and starts loadAd2. loadAd2
 * takes an ad from the model, then from the AdManager pool, and only then requests a new one with
 * AdLoader. The load callbacks hand the ad to showAd, which binds it to the install or content
 * layout, or they call showEmptyView on failure. The adRequestId counter, shared with those
 * callbacks, stops a late response from an older bind from overwriting the current item.
 */
package com.bralerix.news.holder;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.AppLauncher;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class NewsAdHolder extends NewsItemBase {
    /**
     * Host for the inflated ad view; bindInstallAd and bindContentAd clear it and add one child
     * each time.
     */
    private ViewGroup adContainer;
    public ProgressBar progressBar;
    private View emptyView;
    private String layoutName = "";
    /**
     * Analytics parameters rebuilt on every bind, carrying the item position into each request,
     * show and fail event.
     */
    private Analytics.Params adTracker;
    /**
     * Incremented once per loadAd2; each callback captures its own value and acts on the UI only
     * while it still matches.
     */
    private int adRequestId;

    /**
     * Loading state: progress on top, while the empty view and ad container stay invisible so they
     * keep their layout space.
     */
    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the ad when the host activity is finished, or when a keyboard-side item no longer has
     * the news popup open; otherwise it binds the ad and switches to the ad state.
     */
    public void showAd(NativeAd nativeAd) {
        if (viewQuery.getContext() instanceof BaseActivity
                && ((BaseActivity) viewQuery.getContext()).isActivityDestroyed()) {
            return;
        }
        // Activity.isDestroyed exists only from API 17, so older devices rely on the BaseActivity
        // check above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (viewQuery.getContext() instanceof Activity && ((Activity) viewQuery.getContext()).isDestroyed()) {
                return;
            }
        }

        // In-app items always continue here; keyboard items continue only while the POPUP_NEWS
        // module exists.
        if (model == null || (!model.isInApp && KeyboardHelper.getModule(ModuleCreator.POPUP_NEWS) == null)) {
            return;
        }

        if (viewQuery == null || viewQuery.getContext() == null) {
            return;
        }

        // Any ad that is not an install ad is cast to and bound as a content ad.
        if (nativeAd instanceof NativeAppInstallAd) {
            bindInstallAd((NativeAppInstallAd) nativeAd);
        } else {
            bindContentAd((NativeContentAd) nativeAd);
        }

        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the install-ad layout, whose root must be a NativeAppInstallAdView for the casts
     * below. It fills headline, body, call to action and first image, then registers those views
     * so the SDK ties clicks and impressions to them.
     */
    private void bindInstallAd(NativeAppInstallAd ad) {
        ViewGroup container = adContainer;
        container.removeAllViews();
        View adView = View.inflate(viewQuery.getContext(), R.layout.layout_news_ad_type_install, null);
        TextView title = (TextView) adView.findViewById(R.id.ad_title);
        TextView desc = (TextView) adView.findViewById(R.id.ad_desc);
        TextView button = (TextView) adView.findViewById(R.id.ad_button);
        RatioImageView adImage = (RatioImageView) adView.findViewById(R.id.ad_image);
        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is shown; with no images the image view keeps whatever the layout
        // gives it.
        if (images != null && images.size() > 0) {
            Glide.with(viewQuery.getContext()).load(images.get(0).getUri())
                    .crossFade().into(adImage);
        }
        title.setText(ad.getHeadline());
        button.setText(ad.getCallToAction());
        desc.setText(ad.getBody());

        ((NativeAppInstallAdView) adView).setCallToActionView(button);
        ((NativeAppInstallAdView) adView).setHeadlineView(title);
        ((NativeAppInstallAdView) adView).setBodyView(desc);
        ((NativeAppInstallAdView) adView).setImageView(adImage);
        ((NativeAppInstallAdView) adView).setNativeAd(ad);

        // setNativeAd has already run on the fully registered view before it is attached to the
        // container.
        container.addView(adView);
    }

    /**
     * Same flow as bindInstallAd, but with the content-ad layout, whose root must be a
     * NativeContentAdView.
     */
    private void bindContentAd(NativeContentAd ad) {
        ViewGroup container = adContainer;
        container.removeAllViews();
        View adView = View.inflate(viewQuery.getContext(), R.layout.layout_news_ad_type_content, null);
        TextView title = (TextView) adView.findViewById(R.id.ad_title);
        TextView desc = (TextView) adView.findViewById(R.id.ad_desc);
        TextView button = (TextView) adView.findViewById(R.id.ad_button);
        RatioImageView adImage = (RatioImageView) adView.findViewById(R.id.ad_image);

        List<NativeAd.Image> images = ad.getImages();
        if (images != null && images.size() > 0) {
            Glide.with(viewQuery.getContext()).load(images.get(0).getUri())
                    .crossFade().into(adImage);
        }
        title.setText(ad.getHeadline());
        button.setText(ad.getCallToAction());
        desc.setText(ad.getBody());

        ((NativeContentAdView) adView).setCallToActionView(button);
        ((NativeContentAdView) adView).setHeadlineView(title);
        ((NativeContentAdView) adView).setBodyView(desc);
        ((NativeContentAdView) adView).setImageView(adImage);
        ((NativeContentAdView) adView).setNativeAd(ad);
        container.addView(adView);
    }

    /**
     * Resolves the views for the current bind and resets them to the empty state before loading
     * starts.
     */
    private void bindViews() {
        ViewGroup root = viewQuery.find(R.id.root).getViewGroup();
        adContainer = viewQuery.find(com.google.android.gms.R.id.ad_container).getViewGroup();
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        emptyView = root.findViewById(R.id.empty_view);

        if (adContainer != null) {
            adContainer.setVisibility(View.INVISIBLE);
        }
        // Unlike the other views, emptyView is used without a null check here and in
        // showEmptyView, so the layout must provide it.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bind(Object item) {
        super.bind(item);

        // Picks the analytics layout name that separates the in-app news screen from the keyboard
        // news popup.
        layoutName = model.isInApp ? "layout_app_news" : "layout_kbd_news";

        // Reads model right after super.bind, so model must be non-null at this point.
        adTracker = Analytics.newParams();
        adTracker.putParam("position", String.valueOf(model.position));

        // bindViews must run before loadAd2, because showLoading and showAd work on the fields it
        // fills.
        bindViews();
        loadAd2();
    }

    private void loadAd2() {
        // Example: two binds in a row give ids 1 and 2; when the ad for request 1 arrives, 1 != 2,
        // so it only goes to the pool.
        final int requestId = ++adRequestId;
        showLoading();
        // An ad already stored on the model is reused, so rebinding the same item shows the same
        // ad without a request.
        if (model.nativeAd != null) {
            showAd(model.nativeAd);
        } else {
            NativeAd nextAd = AdManager.getInstance(viewQuery.getContext()).nextAd();
            if (nextAd != null) {
                // Storing the pooled ad on the model keeps that ad attached to this item across
                // later rebinds.
                model.nativeAd = nextAd;
                showAd(nextAd);
            } else {
                // The request is built on the application context, so the loader does not hold the
                // item's view context.
                AdLoader.Builder builder = new AdLoader.Builder(AppHelper.getContext(), "null");
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        TraceLogger.logEventNow(AppHelper.getContext(), layoutName, "item_ad_show", "tech", adTracker);
                        // Every loaded ad goes into the AdManager pool, including stale ones, so a
                        // later item can pick it up through nextAd.
                        AdManager.getInstance(AppHelper.getContext()).addAd(appInstallAd);
                        if (requestId == adRequestId) {
                            model.nativeAd = appInstallAd;
                            showAd(appInstallAd);
                        }
                    }
                });
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(final NativeContentAd contentAd) {
                        TraceLogger.logEventNow(AppHelper.getContext(), layoutName, "item_ad_show", "tech", adTracker);
                        AdManager.getInstance(AppHelper.getContext()).addAd(contentAd);
                        if (requestId == adRequestId) {
                            model.nativeAd = contentAd;
                            showAd(contentAd);
                        }
                    }
                });
                // A failure shows the empty view only for the current request, but the fail event
                // is logged for every request.
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (requestId == adRequestId) {
                            showEmptyView();
                        }
                        TraceLogger.logEventNow(AppHelper.getContext(), layoutName, "item_ad_fail", "tech", adTracker);
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(3)
                        .build();
                builder.withNativeAdOptions(adOptions);

                // The same extras bundle, with a background colour value, is passed to both the
                // Facebook and AdMob adapters.
                Bundle bundle = new Bundle();
                bundle.putString("color_bg", "FFFFFF");

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adRequestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, bundle);
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

                AdLoader adLoader = builder.build();
                adLoader.loadAd(adRequestBuilder.build());

                // The request event is logged after loadAd is called, with the same position
                // parameter as the show and fail events.
                TraceLogger.logEventNow(AppHelper.getContext(), layoutName, "item_ad_request", "tech", adTracker);
            }
        }
    }

    /**
     * Fallback state: hides progress and the ad and brings the empty view to the front. Its click
     * handlers are set again on every call.
     */
    public void showEmptyView() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.INVISIBLE);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
        // Both the whole empty view and its inner button open the same external page through
        // AppLauncher.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.openUrl(v.getContext(), "https://www.facebook.com/ExamplePage");
            }
        });
        emptyView.findViewById(R.id.empty_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.openUrl(v.getContext(), "https://www.facebook.com/ExamplePage");
            }
        });
    }

    /**
     * Adds nothing beyond the base recycle, so ads stored on the model and in AdManager stay in
     * place.
     */
    @Override
    protected void onRecycle() {
        super.onRecycle();
    }

}
