/*
 * Shows a full-screen popup that hosts a NativeAdView with a popup-specific item holder and a
 * close button that logs an event. setup builds the window and views once, show centres it on the
 * given token's window, and loadAd hands already-fetched ad data to NativeAdView.showAd. As the
 * view's AdResultListener, it dismisses itself on either result callback while showing, and every
 * dismiss also destroys the ad view's provider.
 */
package com.bralerix.ad.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bralerix.ad.AdProvider;
import com.bralerix.ad.AdResultListener;
import com.bralerix.ad.holder.ViewAdViewHolder;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.CustomPopupWindow;
import com.qisiemoji.inputmethod.R;

public class PopupAdView extends BasePopup implements AdResultListener {

    private View popupView;
    private NativeAdView adView;
    private Context context;

    /**
     * The base dismiss runs first, then the ad view's internal AdProvider is released.
     */
    @Override
    protected void dismiss() {
        super.dismiss();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void setup(Context context) {
        this.context = context;
        // Views are built only on the first setup, so later calls update only the context field
        // and reuse the same window and ad view.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_ad_view_layout, null);
            adView = (NativeAdView) popupView.findViewById(R.id.ad_view);
            adView.setCallback(this);
            ViewAdViewHolder holder = new ViewAdViewHolder(LayoutInflater.from(context).inflate(R.layout.popup_ad_view_item, null, false));
            adView.setAdViewHolder(holder);
            AppCompatImageView closeBtn = (AppCompatImageView) popupView.findViewById(R.id.ad_view_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceLogger.logEvent(PopupAdView.this.context, "layout_lock_ad", "item_lock_gift_ad_close", "item");
                    EventLogger.getInstance().logEvent("item_lock_gift_ad_close", 2);
                    dismiss();
                }
            });
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width and height come from the display's pixel size, so the popup covers the whole
            // screen.
            popupWindow = new CustomPopupWindow(popupView, metrics.widthPixels, metrics.heightPixels);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // INPUT_METHOD_NOT_NEEDED tells the window it never needs to interact with the input
            // method.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setDismissListener(new CustomPopupWindow.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    protected void show(View token) {
        // Skips the call if setup has not run or the window is already showing.
        if (popupWindow != null && !popupWindow.isShowing() && adView != null) {
            popupWindow.showAtLocation(token, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * If setup has not run there is no ad view to fill, so the popup is dismissed instead.
     */
    public void loadAd(Object nativeAdData, AdProvider adLoader) {
        if (adView == null) {
            dismiss();
            return;
        }
        adView.showAd(nativeAdData, adLoader);
    }

    @Override
    public void onAdFailed(String errorCode) {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onAdLoaded(String defPosId) {
        if (isShowing()) {
            dismiss();
        }
    }
}
