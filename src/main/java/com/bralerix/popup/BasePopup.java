package com.bralerix.popup;

import android.content.Context;
import android.view.View;

/**
 * A popup window shown by AdDisplayManager: setup builds the window for a context, show puts it
 * on the window of the given view. A popup builds and shows its window either in setup/show or in
 * initPopup/showPopup, which setup and show call.
 */
public abstract class BasePopup {

    protected CustomPopupWindow popupWindow;

    protected void setup(Context context) {
        initPopup(context);
    }

    protected void show(View token) {
        showPopup(token);
    }

    protected void initPopup(Context context) {
    }

    protected void showPopup(View anchorView) {
    }

    protected void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
