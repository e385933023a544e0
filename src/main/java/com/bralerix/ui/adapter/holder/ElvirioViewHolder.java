/*
 * Shows one native ad from the elvirio SDK inside a small RecyclerView card. The constructor does
 * all the work. initViews swaps the card content for the elvirio layout, looks up its child views
 * and creates the NativeAd with a listener. loadAd then shows the loading state and starts the
 * request. The listener logs each event and moves view work onto the activity's UI thread, where a
 * ready ad fills the views through bindAd and a failure switches to the empty view. The loading,
 * ad and empty states are shown by toggling the visibility of the same views.
 */
package com.bralerix.ui.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elvirio.ad.nativead.v2.NativeAd;
import com.elvirio.ad.nativead.v2.NativeAdListener;
import com.elvirio.bean.AdInfo;
import com.bumptech.glide.Glide;
import com.bralerix.manager.EventLogger;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.AppLauncher;
import com.qisiemoji.inputmethod.R;

import im.amomo.loading.LoadingIndicatorView;

/**
 * elvirio ad view holder
 */
public class ElvirioViewHolder extends RecyclerView.ViewHolder {
    public AppCompatTextView adDesc;
    public AppCompatTextView adRating;
    public AppCompatTextView adButton;
    public AppCompatImageView adIcon;
    public AppCompatImageView adImage;
    public ProgressBar progressBar;
    public LoadingIndicatorView loadingIndicator;
    public AppCompatTextView adTitle;

    public View adCategory;
    private View emptyView;
    private View adView;
    private NativeAd nativeAd;

    private ViewGroup container;
    private Context context;
    /**
     * Set to 2 by create; with 2, bindAd shortens the call-to-action to its first word.
     */
    private int adType;
    private String placementId;
    private Activity activity;

    /**
     * elvirio ad view holder constructor
     */
    public ElvirioViewHolder(View view, int type, Activity activity, String placementId) {
        super(view);
        this.container = (ViewGroup) view;
        this.context = view.getContext();
        this.adType = type;
        this.activity = activity;
        this.placementId = placementId;
        initViews();
        loadAd();
    }

    public static ElvirioViewHolder create(LayoutInflater inflater, ViewGroup parent,
            Activity activity, String placementId) {
        CardView adItemView = (CardView) inflater
                .inflate(R.layout.item_ad_category_small, parent, false);
        return new ElvirioViewHolder(adItemView, 2, activity, placementId);
    }

    /**
     * load ad and show loading view
     */
    private void loadAd() {
        // show loading view first
        showLoading();
        // load ad from elvirio
        nativeAd.loadAd(context);
        Log.i("AAAA", " id is " + placementId);
        // Logged once per holder, since loadAd is called only from the constructor.
        EventLogger.getInstance().logEvent("Elvirio_ad_load", 2);
    }

    /**
     * init views
     */
    public void initViews() {
        // The card's own children are discarded. The inflated layout had no parent at inflate
        // time, so addView gives it FrameLayout params from the card, which the cast below needs.
        container.removeAllViews();
        adView = View.inflate(context, R.layout.item_ad_category_small_elvirio, null);
        container.addView(adView);

        FrameLayout.LayoutParams layoutParams
                = (FrameLayout.LayoutParams) adView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        adCategory = adView.findViewById(R.id.ad_category);
        progressBar = (ProgressBar) adView.findViewById(R.id.progress_bar);
        adIcon = (AppCompatImageView) adView.findViewById(R.id.ad_icon);
        adTitle = (AppCompatTextView) adView.findViewById(R.id.ad_title);
        adDesc = (AppCompatTextView) adView.findViewById(R.id.ad_desc);
        adImage = (AppCompatImageView) adView.findViewById(R.id.ad_image);
        adButton = (AppCompatTextView) adView.findViewById(R.id.ad_button);
        adRating = (AppCompatTextView) adView.findViewById(R.id.ad_rating);
        emptyView = adView.findViewById(R.id.empty_view);
        loadingIndicator = (LoadingIndicatorView) adView.findViewById(R.id.loading);

        // The ad content stays hidden until bindAd fills it; the empty view only appears on
        // failure.
        if (null != adCategory) {
            adCategory.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);

        // elvirio ad create
        nativeAd = new NativeAd(context, placementId, new NativeAdListener() {

            @Override
            public void onADClick(AdInfo info) {
                EventLogger.getInstance().logEvent("Elvirio_ad_click", 2);
            }

            @Override
            public void onADFail(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("error", s);
                EventLogger.getInstance().logEvent("Elvirio_ad_fail", bundle, 2);
                // runOnUiThread runs the Runnable at once when already on the UI thread and posts
                // it otherwise, so the view changes always happen there. The error text is logged
                // before that.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView();
                    }
                });
            }

            @Override
            public void onADReady(final AdInfo adInfo) {
                EventLogger.getInstance().logEvent("Elvirio_ad_ready", 2);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindAd(adInfo);
                    }
                });
            }
        });

    }

    /**
     * bind ad info to ad view
     *
     * @param info elvirio ad info
     */
    public void bindAd(AdInfo info) {
        // Each guard returns before any view is touched. The cases are no context, no ad info, or
        // a host activity that is already destroyed, where Glide would refuse to load.
        if (null == container || null == container.getContext()) {
            return;
        }

        if (null == info) {
            return;
        }

        if (container.getContext() instanceof BaseActivity
                && ((BaseActivity) container.getContext()).isActivityDestroyed()) {
            return;
        }

        // Activity.isDestroyed exists only from API 17, so older devices skip this check.
        if (container.getContext() instanceof Activity
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity) container.getContext()).isDestroyed()) {
            return;
        }
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
        if (null != loadingIndicator) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }

        if (null != adCategory) {
            adCategory.setVisibility(View.VISIBLE);
        }

        if (null != adIcon && null != info.getIconUrl()) {
            Glide.with(adIcon.getContext())
                    .load(info.getIconUrl())
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(adIcon);
        }

        // Only the first image of the ad is shown.
        if (null != adImage && info.getImgs().size() > 0) {
            Glide.with(adImage.getContext())
                    .load(info.getImgs().get(0).getUrl())
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(adImage);
        }
        adTitle.setText(info.getTitle());
        if (null != adDesc) {
            adDesc.setText(info.getDesc());
        }

        // Example: a call-to-action of "Install Now" becomes "Install" when adType is 2, while the
        // content description keeps the full text. An empty call-to-action falls back to the
        // install_dict string.
        String buttonText;
        if (!TextUtils.isEmpty(info.getCallToActionText())) {
            buttonText = info.getCallToActionText();
            if (adType == 2) {
                String[] splitArray = info.getCallToActionText().trim().split(" ");
                if (splitArray.length > 0) {
                    buttonText = splitArray[0];
                }
            }
        } else {
            buttonText = context.getString(R.string.install_dict);
        }
        adButton.setText(buttonText);
        adButton.setContentDescription(info.getCallToActionText());

        // A rating of 4.5 reads as the rate label, a colon and 4.5. A rating of zero or below
        // hides the view.
        if (null != adRating) {
            if (info.getStarRating() > 0) {
                adRating.setText(
                        String.format("%1$s: %2$s", context.getString(R.string.rate),
                                info.getStarRating())
                );
                adRating.setVisibility(View.VISIBLE);
            } else {
                adRating.setVisibility(View.GONE);
            }
        }

        // Hands the whole card to the SDK for click handling, once all views are filled.
        nativeAd.registerViewForInteraction(container);
    }

    /**
     * show empty view when ad request fail
     */
    public void showEmptyView() {
        // Reached from onADFail. It hides the loading and ad views and raises the empty view above
        // them.
        if (null == container || null == container.getContext()) {
            return;
        }
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
        if (null != loadingIndicator) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (null != adCategory) {
            adCategory.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
        // The empty view and its button both open the same fixed page through AppLauncher.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppLauncher.openUrl(v.getContext(),
                        "https://social.example/page");
            }
        });
        emptyView.findViewById(R.id.empty_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppLauncher.openUrl(v.getContext(),
                        "https://social.example/page");
            }
        });
    }

    /**
     * show loading view, if ad loading request, this view will be displayed
     */
    public void showLoading() {
        // Inverse of showEmptyView: both loading indicators are shown on top, and the empty and ad
        // views are hidden.
        if (null == container || null == container.getContext()) {
            return;
        }
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }
        if (null != loadingIndicator) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.bringToFront();
        }
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
        if (null != adCategory) {
            adCategory.setVisibility(View.GONE);
        }
    }

}
