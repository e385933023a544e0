/*
 * Full-screen popup that shows a cleaning progress state and then switches to a result message
 * with a done icon. initPopup builds the window and caches its child views, showPopup centers the
 * window over the anchor, and showResult hides the wheel and cleaning text and shows the result
 * text and icon. showResult relies on initPopup having already filled those fields.
 */
package com.bralerix.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.popup.BasePopup;
import com.bralerix.popup.CustomPopupWindow;
import com.qisiemoji.inputmethod.R;

public class ClearKeyboardPopup extends BasePopup {

    private View cleaningView;
    private Context context;
    private ProgressWheel progressWheel;
    private TextView cleaningText;
    private TextView resultText;
    private ImageView doneIcon;

    @Override
    protected void initPopup(Context context) {
        this.context = context;
        // The window and views are built only on the first call; later calls only replace the
        // stored context.
        if (popupWindow == null) {
            cleaningView = LayoutInflater.from(this.context).inflate(R.layout.view_clear_keyboard_popupwindow, null);
            progressWheel = (ProgressWheel) cleaningView.findViewById(R.id.progress_bar);
            cleaningText = (TextView) cleaningView.findViewById(R.id.cleaning_text);
            resultText = (TextView) cleaningView.findViewById(R.id.cleaning_result_text);
            doneIcon = (ImageView) cleaningView.findViewById(R.id.icon_done);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Sized to the display's full pixel width and height, so the popup covers the screen.
            popupWindow = new CustomPopupWindow(cleaningView, displayMetrics.widthPixels, displayMetrics.heightPixels);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // The popup does not interact with the input method and can be placed over the
            // keyboard window.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        }
    }

    @Override
    protected void showPopup(View anchorView) {
        // A call is ignored while the popup is already showing, so it is never shown twice.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The views are null until initPopup has run.
     */
    public void showResult(String result) {
        progressWheel.setVisibility(View.GONE);
        cleaningText.setVisibility(View.GONE);
        resultText.setText(result);
        resultText.setVisibility(View.VISIBLE);
        doneIcon.setVisibility(View.VISIBLE);
    }
}
