/*
 * Menu entry that hosts a native ad inside an empty FrameLayout in place of the normal item
 * layout. createView gives the NativeAdView two copies of the menu item layout, one shown while
 * loading and one on failure, both carrying the item's title. Each onShow attaches the ad view
 * again and starts a load while the loading icon shakes. The AdListener2 callbacks then switch
 * that icon to the show animation, or show the item's own tinted icon on failure. onHide destroys
 * the ad, empties the container and stops the shake.
 */
package com.bralerix.menu.view.popup.item;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.ad.holder.TitleAdViewHolder;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.EventLogger;
import com.qisiemoji.inputmethod.R;

public class NativeAdMenuItem extends ActionMenuItem implements NativeAdView.AdListener2{
    private NativeAdView adView;
    private int tintColor;
    private View loadingView;
    private ImageView loadingIcon;
    private TextView loadingTitle;
    private View failedView;
    private ImageView failedIcon;
    private TextView failedTitle;
    private Animation showAnimation;
    private RotateAnimation shakeAnimation;

    @Override
    public void onHide() {
        super.onHide();
        releaseAd();
    }

    /**
     * removeAllViews also detaches adView from the container, so the next attachAdView can add it
     * again.
     */
    private void releaseAd() {
        if (adView != null) {
            adView.destroy();
        }

        if (view != null) {
            ((ViewGroup) view).removeAllViews();
        }

        stopShake();
    }

    private void stopShake() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
    }

    /**
     * Resets the icon first because showLoadedState swaps the image and starts another animation;
     * without the reset, a later show would shake the loaded image.
     */
    private void startShake() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setBackground(null);
            loadingIcon.setImageResource(R.drawable.menu_ad_loading1);
            loadingIcon.startAnimation(shakeAnimation);
        }
    }

    private void showLoadedState() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setImageResource(R.drawable.menu_ad_background);
            loadingIcon.setColorFilter(null);
            loadingIcon.startAnimation(showAnimation);
        }
    }

    /**
     * On failure, the failed holder shows the item's own icon resource, tinted with the theme
     * color captured in createView.
     */
    private void showFailedState() {
        if (failedIcon != null) {
            failedIcon.setImageResource(iconRes);
            failedIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // The base view is replaced below; the call sets up the item's click listener.
        super.createView(inflater);
        view = new FrameLayout(inflater.getContext());
        adView = new NativeAdView(inflater.getContext());
        adView.setAdViewHolder(new TitleAdViewHolder(LayoutInflater.from(inflater.getContext())
                .inflate(R.layout.keyboard_menu_item, null, false)));
        // The ad source is the one AdManager assigns to the menu placement, and the ad ID is
        // looked up for that source and placement.
        int adSource = AdManager.getInstance().getItemType("menu");
        adView.setAdSource(adSource);
        adView.setAdId(AdManager.getInstance().getAdIdByType(adSource, "menu"));
        failedView = inflater.inflate(R.layout.keyboard_menu_item, null);
        failedIcon = (ImageView) failedView.findViewById(R.id.ad_icon);
        failedTitle = (TextView) failedView.findViewById(R.id.ad_title_text);
        failedView.findViewById(R.id.emoji_keyboard_ad_front).setVisibility(View.GONE);
        adView.setFailedHolder(failedView);
        adView.setListener(this);

        loadingView = inflater.inflate(R.layout.keyboard_menu_item, null);
        loadingIcon = (ImageView) loadingView.findViewById(R.id.ad_icon);
        loadingTitle = (TextView) loadingView.findViewById(R.id.ad_title_text);
        loadingView.findViewById(R.id.emoji_keyboard_ad_front).setVisibility(View.GONE);
        adView.setLoadingHolder(loadingView);

        tintColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        failedTitle.setTextColor(tintColor);
        failedTitle.setText(title);
        loadingTitle.setText(title);
        loadingIcon.setImageResource(R.drawable.menu_ad_loading1);
        initShakeAnimation();
        showAnimation = AnimationUtils.loadAnimation(inflater.getContext(),
                R.anim.menu_ad_show_adim);

        return view;
    }

    /**
     * Rocks the icon between -20 and 20 degrees around a pivot at half its width and 60 percent of
     * its height. Each sweep lasts 50 ms and the first starts after 50 ms. A repeat count of -1
     * repeats until cleared, and REVERSE makes it swing back.
     */
    private void initShakeAnimation() {
        shakeAnimation = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.6f);
        shakeAnimation.setDuration(50);
        shakeAnimation.setInterpolator(new LinearInterpolator());
        shakeAnimation.setRepeatCount(-1);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setStartOffset(50);
    }

    @Override
    public void onShow() {
        super.onShow();
        attachAdView();
    }

    @Override
    public void onAdLoaded(Object items, String msg) {
        showLoadedState();
    }

    @Override
    public void onAdFailed(String msg) {
        stopShake();
        showFailedState();
    }

    @Override
    public void onAdShown(String msg) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", "menu");
        EventLogger.getInstance().logEvent("fb_mobile_add_to_cart", parameters, 2);
    }

    /**
     * Synchronized on the item. A View can have only one parent and addView throws
     * IllegalStateException otherwise, so adView is first removed from its current parent. The
     * shake starts before loadAd so the loading state is animated during the load.
     */
    public synchronized void attachAdView() {
        if (view != null && adView != null) {
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            ((ViewGroup) view).addView(adView);
            startShake();
            adView.loadAd();
        }
    }

    /**
     * Only the title, icon resource and click listener reach the ad item; red-dot settings on this
     * builder are not copied. build is overridden so code calling the base builder's build still
     * gets an ad item.
     */
    public static class Builder extends ActionMenuItemBuilder {

        public NativeAdMenuItem buildAdItem() {
            NativeAdMenuItem item = new NativeAdMenuItem();
            item.setTitle(title);
            item.setIconRes(iconRes);
            item.setClickListener(clickListener);
            return item;
        }

        @Override
        public ActionMenuItem build() {
            return buildAdItem();
        }
    }
}
