/*
 * Builds the keyboard's top bar from EntryModel items and hosts one ad slot keyed "top_bar_icon".
 * setEntries fills the center logo and the left and right containers through EntryViewFactory.
 * loadAd asks AdProvider for an ad and stores it with its load time; refreshAdView later shows it
 * as an icon or a native ad view, or drops it once stale. Tapping the icon opens a popup with the
 * held ad, and onAdShown clears that ad and requests the next.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvirio.bean.AdInfo;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.bralerix.ad.AdDataListener;
import com.bralerix.ad.AdProvider;
import com.bralerix.ad.NativeAdData;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.ad.view.PopupAdView;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.support.EntryViewFactory;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.popup.AdDisplayManager;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionEntryView extends RelativeLayout {
    private LinearLayout leftContainer, rightContainer;
    private ImageView centerLogo;

    /**
     * One holder per bound entry, center logo included; all are released when the view detaches.
     */
    private List<com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder> entryHolders;
    private List<EntryModel> entries;

    private View adIconContainer;
    private AppCompatImageView adIconImage;
    private com.bralerix.ad.holder.IconAdViewHolder adViewHolder;
    private NativeAdView nativeAdView;
    private PopupAdView adViewHelper;
    private AdProvider adLoader;
    /**
     * Ad as returned by AdProvider; null means none is held, which is the only state in which
     * loadAd sends a request.
     */
    private Object adObject;
    private NativeAdData adWrapper;
    /**
     * Result of the last canShowAd check; while false, refreshAdView hides both ad views.
     */
    private boolean adEnabled = true;

    /**
     * Load time of the current ad. Zero, the starting value, makes the next refreshAdView treat
     * the ad as stale.
     */
    private long lastAdTime = 0;
    /**
     * One hour; an ad held longer than this is cleared on the next refreshAdView.
     */
    private static long adRefreshIntervalMillis = 60 * 60 * 1000;

    public FunctionEntryView(Context context) {
        super(context);
        initViews();
        adLoader = new AdProvider();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.function_entry_view, this);
        leftContainer = findViewById(R.id.entry_left_container);
        rightContainer = findViewById(R.id.entry_right_container);
        centerLogo = findViewById(R.id.entry_center_logo);

        adIconContainer = findViewById(R.id.ad_view_icon);
        adIconImage = findViewById(R.id.ad_icon_image);
        nativeAdView = findViewById(R.id.ad_view);
        adViewHolder = new com.bralerix.ad.holder.IconAdViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.keyboard_top_icon_item, null, false));
        nativeAdView.setAdViewHolder(adViewHolder);
        adIconContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdIconClick();
            }
        });

        entryHolders = new ArrayList<>();
    }

    private void updateEntries() {
        // Only a null list empties the side containers; a non-null list adds its views to whatever
        // the containers already hold.
        if (entries != null) {
            int entryLimit = EntryViewFactory.getColumnCount();
            for (EntryModel model : entries) {
                // The center entry appears only when the current theme has a drawable for its
                // image name; otherwise the logo is hidden and no holder is bound.
                if (model.entryPos() == EntryModel.EntryPos.POS_CENTER) {
                    Drawable drawable = ThemeManager.getInstance().getDrawable2(model.getThemeImageName());
                    if (drawable != null) {
                        centerLogo.setVisibility(View.VISIBLE);
                        centerLogo.setImageDrawable(drawable);
                        entryHolders.add(EntryViewFactory.bindEntry(centerLogo, model));
                    } else {
                        centerLogo.setVisibility(View.GONE);
                    }
                } else {
                    // The view is bound before the capacity check, so an entry past the limit
                    // still gets a holder but is never added. Example: with a column count of 3, a
                    // fourth left entry is bound and then dropped.
                    View view = EntryViewFactory.createEntryView(model, getContext());
                    entryHolders.add(EntryViewFactory.bindEntry(view, model));
                    if (model.entryPos() == EntryModel.EntryPos.POS_LEFT) {
                        if (leftContainer.getChildCount() < entryLimit) {
                            leftContainer.addView(view);
                        }
                    } else {
                        if (rightContainer.getChildCount() < entryLimit) {
                            rightContainer.addView(view);
                        }
                    }
                }
            }
        } else {
            leftContainer.removeAllViews();
            rightContainer.removeAllViews();
        }
    }

    private void onAdIconClick() {
        if (adViewHelper == null) {
            adViewHelper = new PopupAdView();
        }
        // The popup shows the ad held now. Zeroing lastAdTime makes the next refreshAdView clear
        // it; loadAd does nothing while adObject is still set.
        AdDisplayManager.getInstance().show(this, adViewHelper);
        adViewHelper.loadAd(adObject, adLoader);
        //load next
        lastAdTime = 0;
        loadAd();
    }

    public void loadAd() {
        // A request is sent only when no ad is held, and eligibility is checked again on each
        // request.
        if (adObject == null) {
            adEnabled = AdManager.getInstance().canShowAd(getContext(), "top_bar_icon");
            if (adEnabled) {
                int type = AdManager.getInstance().getItemType("top_bar_icon");
                String adId = AdManager.getInstance().getAdIdByType(type, "top_bar_icon");
                adLoader.loadAd(type, adId, new AdDataListener() {
                    @Override
                    public void onAdLoaded(Object obj, String placementName) {
                        // Stores the raw ad, its wrapper and the load time; refreshAdView needs
                        // both objects set and compares against the time.
                        adObject = obj;
                        adWrapper = new NativeAdData(obj);
                        lastAdTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdShown(String placementName) {
                        // After display, the popup closes if it is open, the ad is dropped and the
                        // next one is requested at once.
                        if (adViewHelper != null && adViewHelper.isShowing()) {
                            AdDisplayManager.getInstance().dismiss(adViewHelper);
                        }
                        adObject = null;
                        adWrapper = null;
                        loadAd();
                    }

                    @Override
                    public void onAdFailed(String placementName) {
                    }
                });
            }
        }
    }

    public void setEntries(List<EntryModel> entries) {
        // Lists are compared by reference, so passing the same instance again, even with changed
        // contents, does not rebuild the entries.
        if (this.entries != entries) {
            this.entries = entries;
            updateEntries();
        }
    }

    public void refreshAdView() {
        // A stale ad (older than the interval, or never loaded) is only cleared; visibility is
        // left unchanged until a later call. A missing or disabled ad hides both views; any other
        // case displays it.
        if (System.currentTimeMillis() - lastAdTime > adRefreshIntervalMillis) {
            adObject = null;
            adWrapper = null;
        } else if (!adEnabled || adWrapper == null || adObject == null) {
            adIconContainer.setVisibility(View.GONE);
            nativeAdView.setVisibility(GONE);
        } else {
            AdItemConfig adConfig = AdManager.getInstance().getItemConfig("top_bar_icon");
            // With no config or display style 0, the ad type decides. A NativeAd shows its icon,
            // falling back to its main image. An AdInfo loads its icon or image URI with Glide.
            // Other types go to the native ad view. Any other style always uses the native ad
            // view.
            if (adConfig == null || adConfig.displayStyle == 0) {
                if (adObject instanceof NativeAd) {
                    if (adIconContainer != null && adIconImage != null) {
                        Drawable drawable = null;
                        if (adWrapper.getIconDrawable() != null) {
                            drawable = adWrapper.getIconDrawable();
                        } else if (adWrapper.getImageDrawable() != null) {
                            drawable = adWrapper.getImageDrawable();
                        }
                        if (drawable != null) {
                            adIconImage.setImageDrawable(drawable);
                            adIconContainer.setVisibility(View.VISIBLE);
                        } else {
                            adIconContainer.setVisibility(View.GONE);
                        }
                    }
                } else if (adObject instanceof AdInfo) {
                    Uri uri = null;
                    if (adWrapper.getIconUri() != null) {
                        uri = adWrapper.getIconUri();
                    } else if (adWrapper.getImageUri() != null) {
                        uri = adWrapper.getImageUri();
                    }
                    // When neither URI exists, the icon container keeps its previous visibility.
                    if (adIconContainer != null && adIconImage != null && uri != null) {
                        Glide.with(getContext()).load(uri)
                                .centerCrop()
                                .crossFade()
                                .placeholder(R.color.transparent)
                                .error(R.color.transparent)
                                .into(adIconImage);
                        adIconContainer.setVisibility(VISIBLE);
                    }
                } else {
                    nativeAdView.showAd(adObject, adLoader);
                    nativeAdView.setVisibility(VISIBLE);
                }
            } else {
                nativeAdView.showAd(adObject, adLoader);
                nativeAdView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder holder : entryHolders) {
            holder.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle the event and stop further propagation
        return true;
    }
}
