/*
 * Shows a native ad inside a recommendation card. The constructor finds the ad image and ad mark,
 * installs a click handler on the card and at once asks NativeAd for an ad, logging load, ready,
 * click and fail events through EventLogger. When the ad is ready, the listener stores the AdInfo
 * and posts message 0 to a Handler whose handleMessage calls showAd. showAd loads the ad image
 * with Glide, shows the ad mark and registers the card with the ad. Each holder creates and loads
 * its own ad.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvirio.ad.nativead.v2.NativeAd;
import com.elvirio.ad.nativead.v2.NativeAdListener;
import com.elvirio.bean.AdInfo;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.manager.EventLogger;
import com.bralerix.util.AppLauncher;
import com.bralerix.widget.RatioCardView;
import com.qisiemoji.inputmethod.R;

public class RecommendAdHolder extends BaseHolder {

    private ViewGroup root;
    private AppCompatImageView adImage;
    private AppCompatImageView adSymbol;

    private NativeAd nativeAd;
    private AdInfo adInfo;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * holder. Message 0 shows the stored adInfo; other codes are ignored.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showAd(adInfo);
                    break;
            }
        }
    };

    public RecommendAdHolder(View itemView) {
        super(itemView);
        // The item view is both the container searched for the ad views and the target of the
        // click handler.
        root = (ViewGroup) itemView;
        // setupViews assigns adImage and adSymbol, which showAd reads once the ad arrives.
        setupViews();
        loadAd();
    }

    public static RecommendAdHolder create(LayoutInflater inflater, ViewGroup root) {
        RatioCardView itemView = (RatioCardView) inflater.inflate(R.layout.menu_recommend_ad_layout, root, false);
        return new RecommendAdHolder(itemView);
    }

    public void setupViews() {
        adImage = (AppCompatImageView) root.findViewById(R.id.ad_image);
        adSymbol = (AppCompatImageView) root.findViewById(R.id.ad_symbol);

        // The remote config value is read once, when the holder is built; without a config the URL
        // is empty.
        FirebaseRemoteConfig remoteConfig = IMEApplicationLike.getInstance().getFirebaseRemoteConfig();
        final String adUrl = remoteConfig != null ? remoteConfig.getString("theme_popup_ad") : "";
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty theme_popup_ad value opens that URL. Otherwise the tap opens
                // NavigationActivity with source theme_more, clearing activities above it and
                // adding the new-task flag because the context may not be an activity.
                if (adUrl != null && !adUrl.equals("")) {
                    AppLauncher.openUrl(IMEApplicationLike.getInstance().getApplication(), adUrl);
                } else {
                    Intent intent = NavigationActivity.createIntentWithSource(root.getContext(), "theme_more");
                    intent.setClass(root.getContext(), NavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    root.getContext().startActivity(intent);
                }
            }
        });
    }

    public void showAd(AdInfo adInfo) {
        // The image is loaded only when the ad has a non-null first image, with def_recomm as
        // placeholder and error image. The mark is shown and the card registered in every case.
        if (adImage != null &&
                adInfo.getImgs() != null &&
                adInfo.getImgs().size() > 0 &&
                adInfo.getImgs().get(0) != null) {
            Glide.with(adImage.getContext())
                    .load(adInfo.getImgs().get(0).getUrl())
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.def_recomm)
                    .error(R.drawable.def_recomm)
                    .into(adImage);
        }
        adSymbol.setVisibility(View.VISIBLE);
        // Hands the whole card to NativeAd so interactions anywhere on it are tied to the ad.
        nativeAd.registerViewForInteraction(root);
    }

    public void loadAd() {
        // Every callback logs an event, but only onADReady changes state: it stores adInfo and
        // posts message 0, so showAd runs through the Handler instead of directly inside the
        // callback.
        nativeAd = new NativeAd(root.getContext(), "1383", new NativeAdListener() {
            @Override
            public void onADClick(AdInfo adInfo) {
                EventLogger.getInstance().logEvent("Elvirio_recommend_ad_click", 2);
            }

            @Override
            public void onADFail(String s) {
                Bundle bundle = new Bundle();
                // The failure message is logged under the key error.
                bundle.putString("error", s);
                EventLogger.getInstance().logEvent("Elvirio_recommend_ad_fail", bundle, 2);
            }

            @Override
            public void onADReady(AdInfo adInfo) {
                RecommendAdHolder.this.adInfo = adInfo;
                handler.sendEmptyMessage(0);
                EventLogger.getInstance().logEvent("Elvirio_recommend_ad_ready", 2);
            }
        });
        nativeAd.loadAd(root.getContext());
        EventLogger.getInstance().logEvent("Elvirio_recommend_ad_load", 2);
    }
}
