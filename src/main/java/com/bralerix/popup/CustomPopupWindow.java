package com.bralerix.popup;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The window of a BasePopup. Popups over the keyboard can outlive the window they were shown on
 * (the keyboard hides or turns), so dismissing one whose window is already gone is ignored.
 */
public class CustomPopupWindow extends PopupWindow {

    public interface DismissListener {
        void onDismiss();
    }

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setDismissListener(final DismissListener listener) {
        setOnDismissListener(listener == null ? null : new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window it was attached to is gone already
        }
    }
}
