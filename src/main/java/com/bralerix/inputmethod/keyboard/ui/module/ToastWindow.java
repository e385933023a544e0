/*
 * Shows a text message in a window added directly to the WindowManager, centred horizontally 64 dp
 * above the bottom edge, and removes it after a delay. The view and layout parameters are built
 * once in the constructor and reused by every show call. Showing new text therefore replaces any
 * message still visible and cancels its pending hide.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.application.AppHelper;
import com.bralerix.util.DensityUtils;
import com.qisiemoji.inputmethod.R;

/**
 * Toast window.
 */
public class ToastWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View toastView;
    private TextView messageView;
    private Handler handler = new Handler();

    public ToastWindow() {
        Context context = AppHelper.getContext();
        toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.transient_notification, null);
        messageView = (TextView) toastView.findViewById(R.id.message);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("Toast");
        // Not focusable and not touchable, so touches and key input go to the windows beneath the
        // message.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.y = DensityUtils.dpToPx(context, 64.0f);
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
    }

    /**
     * Toast.LENGTH_SHORT gets 2000 ms; any other value, including Toast.LENGTH_LONG, gets 3500 ms.
     */
    public void show(String text, int duration) {
        messageView.setText(text);
        // Removing the view before adding it again prevents a double add. Cancelling the pending
        // hide stops an earlier message's timer from cutting the new one short.
        dismiss();
        handler.removeCallbacks(hideRunnable);
        windowManager.addView(toastView, layoutParams);
        if (duration == Toast.LENGTH_SHORT) {
            handler.postDelayed(hideRunnable, 2000);
        } else {
            handler.postDelayed(hideRunnable, 3500);
        }
    }

    public void cancel() {
        dismiss();
    }

    private void dismiss() {
        // removeView throws when the view is not attached, as on the first show or after the hide
        // has already run; that case is ignored.
        try {
            windowManager.removeView(toastView);
        } catch (Exception e) {

        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

}
