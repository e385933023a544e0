/*
 * Switches a frame between a loading state, a failed state and an ad state, and renders native ads
 * of three runtime types: AdInfo, the Google Mobile Ads NativeAd, and NativeAdInfo tracked through
 * PlutoTracker. Callers set adSource, adId, an AdViewHolder and optionally an AdListener2, then
 * call loadAd. loadAd shows loading and asks the internal AdProvider, which reports back through
 * onAdLoaded or onAdFailed. Alternatively, showAd renders data already fetched by another
 * provider. Each render path moves the holder's item view into the matching host container and
 * binds a NativeAdData to it, and destroy releases the internal provider.
 */
package com.bralerix.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elvirio.ad.nativead.v2.NativeAd;
import com.elvirio.bean.AdInfo;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kika.pluto.sdk.PlutoTracker;
import com.bralerix.ad.AdDataListener;
import com.bralerix.ad.AdProvider;
import com.bralerix.ad.AdResultListener;
import com.bralerix.ad.NativeAdData;
import com.bralerix.ad.holder.AdViewHolder;
import com.bralerix.util.AppLauncher;
import com.qisiemoji.inputmethod.R;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;

public class NativeAdView extends FrameLayout implements AdDataListener {

    /**
     * Only called from the PlutoTracker action listener in showZendanexAd, so other ad types never
     * reach it.
     */
    private AdResultListener callback;
    protected ViewGroup adContainer;
    protected ViewGroup loadingContainer;
    protected ViewGroup failedContainer;
    protected ViewGroup normalAdContainer;
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    /**
     * Remembered from the last showAdInfo call so the item view stays registered with the
     * provider's ad object.
     */
    private NativeAd nativeAd;
    private int adSource;
    private String adId;
    /**
     * Created once in initView. loadAd uses it, and onAdLoaded reads getNativeAd from it, while
     * showAd uses whichever provider the caller passes.
     */
    private AdProvider adLoader;
    private AdViewHolder adViewHolder;

    /**
     * Set these through setLoadingHolder and setFailedHolder before the first load, or a default
     * ProgressBar or inflated empty layout is created on first use.
     */
    protected View loadingView;
    protected View failedView;
    private AdListener2 listener;

    public NativeAdView(Context context) {
        super(context);
        initView(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.native_ad_view_layout, this);
        loadingContainer = (ViewGroup) findViewById(R.id.native_ad_view_loading);
        adContainer = (ViewGroup) findViewById(R.id.native_ad_view);
        failedContainer = (ViewGroup) findViewById(R.id.native_ad_view_failed);
        normalAdContainer = (ViewGroup) findViewById(R.id.ad_view_normal);
        appInstallAdView = (NativeAppInstallAdView) findViewById(R.id.ad_view_admob_app);
        contentAdView = (NativeContentAdView) findViewById(R.id.ad_view_admob_content);
        adLoader = new AdProvider();
    }

    /**
     * Requires both the data and a holder whose item view is not null, and falls back to the
     * failed state otherwise.
     */
    private void showAdInfo(AdInfo adInfo, NativeAd nativeAd) {
        if (adInfo != null && adViewHolder != null) {
            View view = adViewHolder.getItemView();
            if (view == null) {
                showFailed();
            } else {
                loadingContainer.setVisibility(View.GONE);
                failedContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                // A View can have only one parent, and addView throws if it already has one, so
                // the item view is detached from wherever an earlier render put it.
                ViewGroup vg2 = (ViewGroup) view.getParent();
                if (vg2 != null) {
                    vg2.removeView(view);
                }
                normalAdContainer.setVisibility(View.VISIBLE);
                normalAdContainer.addView(view);
                this.nativeAd = nativeAd;
                if (this.nativeAd != null) {
                    this.nativeAd.registerViewForInteraction(view);
                }
                NativeAdData nativeAdData = new NativeAdData(adInfo);
                adViewHolder.bind(nativeAdData);
            }
        } else {
            showFailed();
        }
    }

    /**
     * Registers the holder's subviews as asset views on the AdMob host view that matches the ad
     * subtype, then hands the ad to that host. An app-install ad maps the holder's icon to the
     * icon view, while a content ad maps it to the logo view. If the ad is neither subtype, both
     * hosts stay hidden, but the holder is still bound.
     */
    private void showAdmobAd(com.google.android.gms.ads.formats.NativeAd nativeAd) {
        if (nativeAd != null && adViewHolder != null) {
            View view = adViewHolder.getItemView();
            if (view == null) {
                showFailed();
            } else {
                loadingContainer.setVisibility(View.GONE);
                failedContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                ViewGroup vg2 = (ViewGroup) view.getParent();
                if (vg2 != null) {
                    vg2.removeView(view);
                }
                // All three hosts are hidden first so a host left visible by an earlier ad of
                // another type does not show next to this one.
                normalAdContainer.setVisibility(View.GONE);
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
                if (nativeAd instanceof NativeAppInstallAd) {
                    appInstallAdView.setVisibility(View.VISIBLE);
                    appInstallAdView.addView(view);
                    if (adViewHolder.getIcon() != null) {
                        appInstallAdView.setIconView(adViewHolder.getIcon());
                    }
                    if (adViewHolder.getImage() != null) {
                        appInstallAdView.setImageView(adViewHolder.getImage());
                    }
                    if (adViewHolder.getTitle() != null) {
                        appInstallAdView.setHeadlineView(adViewHolder.getTitle());
                    }
                    if (adViewHolder.getContent() != null) {
                        appInstallAdView.setBodyView(adViewHolder.getContent());
                    }
                    if (adViewHolder.getButton() != null) {
                        appInstallAdView.setCallToActionView(adViewHolder.getButton());
                    }
                    // setNativeAd comes after every asset view is assigned so the host has all of
                    // them registered when the ad is attached.
                    appInstallAdView.setNativeAd(nativeAd);
                }
                if (nativeAd instanceof NativeContentAd) {
                    contentAdView.setVisibility(View.VISIBLE);
                    contentAdView.addView(view);
                    if (adViewHolder.getIcon() != null) {
                        contentAdView.setLogoView(adViewHolder.getIcon());
                    }
                    if (adViewHolder.getImage() != null) {
                        contentAdView.setImageView(adViewHolder.getImage());
                    }
                    if (adViewHolder.getTitle() != null) {
                        contentAdView.setHeadlineView(adViewHolder.getTitle());
                    }
                    if (adViewHolder.getContent() != null) {
                        contentAdView.setBodyView(adViewHolder.getContent());
                    }
                    if (adViewHolder.getButton() != null) {
                        contentAdView.setCallToActionView(adViewHolder.getButton());
                    }
                    contentAdView.setNativeAd(nativeAd);
                }
                NativeAdData nativeAdData = new NativeAdData(nativeAd);
                adViewHolder.bind(nativeAdData);
            }
        } else {
            showFailed();
        }
    }

    /**
     * Same flow as showAdInfo, but the AdMob hosts are hidden and the whole normal container is
     * handed to PlutoTracker for tracking.
     */
    private void showZendanexAd(NativeAdInfo nativeAdInfo) {
        if (nativeAdInfo != null && adViewHolder != null) {
            View view = adViewHolder.getItemView();
            if (view == null) {
                showFailed();
            } else {
                loadingContainer.setVisibility(View.GONE);
                failedContainer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                ViewGroup vg2 = (ViewGroup) view.getParent();
                if (vg2 != null) {
                    vg2.removeView(view);
                }
                appInstallAdView.setVisibility(View.GONE);
                contentAdView.setVisibility(View.GONE);
                normalAdContainer.setVisibility(View.VISIBLE);
                normalAdContainer.addView(view);
                // A click is forwarded as callback.onAdLoaded and a close as callback.onAdFailed.
                // PopupAdView dismisses itself on either one.
                PlutoTracker.track(nativeAdInfo, normalAdContainer, new NativeAdCallbacks.AdActionListener() {
                    @Override
                    public void onClicked(String s) {
                        if (NativeAdView.this.callback != null) {
                            NativeAdView.this.callback.onAdLoaded(s);
                        }
                    }

                    @Override
                    public void onClosed(String s) {
                        if (NativeAdView.this.callback != null) {
                            NativeAdView.this.callback.onAdFailed(s);
                        }
                    }
                });
                NativeAdData nativeAdData = new NativeAdData(nativeAdInfo);
                adViewHolder.bind(nativeAdData);
            }
        } else {
            showFailed();
        }
    }

    /**
     * The parent check lets this run repeatedly without adding the loading view twice.
     */
    private void showLoading() {
        failedContainer.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
        }
        if (loadingView.getParent() == null) {
            loadingContainer.addView(loadingView);
        }
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void showFailed() {
        loadingContainer.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        if (failedView == null) {
            // Inflated without a parent so it can be added to failedContainer below, and its
            // button opens a fixed page through AppLauncher.
            failedView = LayoutInflater.from(getContext()).inflate(R.layout.native_ad_empty_default, null);
            View btn = failedView.findViewById(R.id.native_ad_default_empty_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.openBrowser(v.getContext(), "https://page.example/app");
                }
            });
        }
        if (failedView.getParent() == null) {
            failedContainer.addView(failedView);
        }
        failedContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Set adSource and adId first; they default to 0 and null. showLoading runs before the
     * request, so a result delivered synchronously inside loadAd stays shown.
     */
    public void loadAd() {
        showLoading();
        adLoader.loadAd(adSource, adId, this);
    }

    /**
     * Renders without touching the loading state or notifying listener. An AdInfo takes its
     * companion ad object from the given provider, not from this view's own. An object of any
     * other type leaves the view as it was.
     */
    public void showAd(Object nativeAdData, AdProvider adLoader) {
        if (nativeAdData instanceof NativeAdInfo) {
            showZendanexAd((NativeAdInfo) nativeAdData);
        }
        if (nativeAdData instanceof com.google.android.gms.ads.formats.NativeAd) {
            showAdmobAd((com.google.android.gms.ads.formats.NativeAd) nativeAdData);
        }
        if (nativeAdData instanceof AdInfo) {
            showAdInfo((AdInfo) nativeAdData, adLoader.getNativeAd());
        }
    }

    @Override
    public void onAdLoaded(Object nativeAdData, String defPosId) {
        if (listener != null) {
            listener.onAdLoaded(nativeAdData, defPosId);
        }
        if (nativeAdData instanceof NativeAdInfo) {
            showZendanexAd((NativeAdInfo) nativeAdData);
        }
        if (nativeAdData instanceof com.google.android.gms.ads.formats.NativeAd) {
            showAdmobAd((com.google.android.gms.ads.formats.NativeAd) nativeAdData);
        }
        if (nativeAdData instanceof AdInfo) {
            showAdInfo((AdInfo) nativeAdData, adLoader.getNativeAd());
        }
    }

    @Override
    public void onAdFailed(String errorCode) {
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
        showFailed();
    }

    @Override
    public void onAdShown(String defPosId) {
        if (listener != null) {
            listener.onAdShown(defPosId);
        }
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public void setLoadingHolder(View view) {
        loadingView = view;
    }

    /**
     * Takes effect only if the view has no parent when showFailed next runs.
     */
    public void setFailedHolder(View view) {
        failedView = view;
    }

    public void setAdViewHolder(AdViewHolder adViewHolder) {
        this.adViewHolder = adViewHolder;
    }

    public void setCallback(AdResultListener listener) {
        this.callback = listener;
    }

    /**
     * Releases only the provider created in initView, not any provider passed to showAd.
     */
    public void destroy() {
        if (adLoader != null) {
            adLoader.release();
        }
    }

    /**
     * Receives the same three results as AdDataListener, relayed by this view before it updates
     * itself.
     */
    public interface AdListener2 {
        void onAdLoaded(Object nativeAdData, String defPosId);

        void onAdShown(String defPosId);

        void onAdFailed(String defPosId);
    }
}
