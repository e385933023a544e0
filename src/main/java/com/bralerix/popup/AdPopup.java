/*
 * Builds a popup once per instance that covers an anchor view completely, and reports when it
 * closes. setup lands in initPopup, which builds the content and the CustomPopupWindow. show lands
 * in showPopup, which sizes the window to the anchor, places it on top and stores the anchor in
 * anchorView for isValid. The close button and any other dismiss end in the window's dismiss
 * listener, which is the only place this class tells closeListener.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A popup covering the keyboard view: a spinner while an ad opens, or the message of a
 * ReportConfig2, with a close button. Closing it, by the button or by a dismiss, tells the close
 * listener.
 */
public class AdPopup extends AdPopupInfo {

    public interface CloseListener {
        void onPopupClosed();
    }

    /**
     * Null selects the spinner layout, otherwise its messageRes is shown. It is fixed at
     * construction, so the content cannot change between shows.
     */
    private final ReportConfig2 config;
    /**
     * May be set or replaced at any time. It is read only when the window is dismissed, and null
     * means nobody is told.
     */
    private CloseListener closeListener;

    public AdPopup() {
        this(null);
    }

    public AdPopup(ReportConfig2 config) {
        this.config = config;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void initPopup(Context context) {
        // The window is built only once, so a second setup keeps the first content even for a
        // different context.
        if (popupWindow != null) {
            return;
        }
        FrameLayout root = new FrameLayout(context);
        // Alpha 0xcc (204 of 255, about 80% opaque) black, so the view underneath stays faintly
        // visible.
        root.setBackgroundColor(0xcc000000);
        if (config != null) {
            TextView message = new TextView(context);
            message.setText(config.messageRes);
            message.setTextColor(Color.WHITE);
            message.setGravity(Gravity.CENTER);
            root.addView(message, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            root.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through BasePopup.dismiss, which does nothing unless the window is showing.
                dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Built with zero size, since showPopup sets the real width and height from the anchor on
        // every show.
        popupWindow = new CustomPopupWindow(root, 0, 0);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setDismissListener(new CustomPopupWindow.DismissListener() {
            @Override
            public void onDismiss() {
                if (closeListener != null) {
                    closeListener.onPopupClosed();
                }
            }
        });
    }

    @Override
    protected void showPopup(View anchorView) {
        // Skips when setup has not run, when the popup is already showing, or when the anchor is
        // not attached to a window and so has no token to show on.
        if (popupWindow == null || popupWindow.isShowing() || anchorView.getWindowToken() == null) {
            return;
        }
        this.anchorView = anchorView;
        popupWindow.setWidth(anchorView.getWidth());
        popupWindow.setHeight(anchorView.getHeight());
        // showAsDropDown places the popup under the anchor, and the y offset of minus its height
        // lifts it back up. For example, a 600 px tall anchor gives 600 − 600 = 0 px below the
        // anchor's top, covering it exactly.
        popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight());
    }
}
