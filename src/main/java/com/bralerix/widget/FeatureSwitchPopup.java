/*
 * Full-screen popup that asks the user to switch keyboards in the direction chosen by mode.
 * initPopup builds the window once. It sets the tip text for the mode and wires the "not now" and
 * "change" buttons, and a tap on the background, to handlers. On "change", onClick updates the
 * feature flags in AccountManager2 and logs a keyboard-switch event, and mode 1 also broadcasts a
 * keyboard refresh. Each handled click ends by dismissing the popup.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.CustomPopupWindow;
import com.qisiemoji.inputmethod.R;

public class FeatureSwitchPopup extends BasePopup implements View.OnClickListener {

    private View popupView;
    private Context context;
    /**
     * Compared with 2 when the tip text is built, and with 1 when the change is applied.
     */
    private int mode;

    public FeatureSwitchPopup(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    protected void initPopup(Context context) {
        this.context = context;
        if (popupWindow == null) {
            popupView = LayoutInflater.from(this.context).inflate(R.layout.view_maui_feature_switch_popuwindow, null);
            TextView switchTips = (TextView) popupView.findViewById(R.id.switch_tips);
            // mode 2 offers the switch to the feature keyboard, other modes the switch back to the default one
            if (mode == 2) {
                // Joins the tip text and the account's display name with a single space.
                switchTips.setText(String.format("%1$s %2$s", context.getString(R.string.switch_to_maui_keyboard_tips),
                        AccountManager2.getInstance().getDisplayName(context)));
            } else {
                // The short IME name fills the placeholder in the tip string resource.
                switchTips.setText(context.getString(R.string.switch_to_default_keyboard_tips, context
                        .getString(R.string.english_ime_name_short)));
            }
            View notNow = popupView.findViewById(R.id.not_now);
            View change = popupView.findViewById(R.id.change);
            notNow.setOnClickListener(this);
            change.setOnClickListener(this);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            popupWindow = new CustomPopupWindow(popupView, displayMetrics.widthPixels, displayMetrics.heightPixels);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // A background drawable is set so that outside touches can dismiss the popup on older
            // platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.maui_popup_animation);
            // A tap on the root view outside the buttons closes the popup and changes nothing.
            popupView.setOnClickListener(new View.OnClickListener (){

                @Override
                public void onClick(View v) {
                     FeatureSwitchPopup.this.dismiss();
                }
            });

        }
    }

    @Override
    protected void showPopup(View anchorView) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // NO_GRAVITY with zero offsets places the full-screen window at the top-left of the
            // anchor's window.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change) {
            // Mode 1 switches back to the default keyboard: it disables the feature and sends a
            // local broadcast so listeners refresh the keyboard.
            if (mode == 1) {
                AccountManager2.getInstance().setFeatureEnabled(false);
                Intent intent = new Intent("action_refresh_keyboard");
                LocalBroadcastManager.getInstance(AppHelper.getContext()).sendBroadcast(intent);

                Analytics.Params params = Analytics.newParams();
                params.putParam("switch_to", "default");
                TraceLogger.logEvent(AppHelper.getContext(),
                        "keyboard_switch_keyboard", "ok", "item", params);

            } else {
                // Other modes enable the feature, mark it as switched and log the feature's name
                // as the target; this branch sends no refresh broadcast.
                AccountManager2.getInstance().setFeatureEnabled(true);
                AccountManager2.getInstance().setFeatureSwitched(true);
                Analytics.Params params = Analytics.newParams();
                params.putParam("switch_to", AccountManager2.getInstance().featureName);
                TraceLogger.logEvent(AppHelper.getContext(),
                        "keyboard_switch_keyboard", "ok", "item", params);
            }
        }
        // Both buttons reach this line, so "not now" only closes the popup.
        this.dismiss();
    }
}
