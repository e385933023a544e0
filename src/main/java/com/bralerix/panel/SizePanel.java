/*
 * Builds the panel in initPopup and places it in showPopup. The bar runs from 0 to max minus min,
 * so the chosen height is always min plus the progress. A height is applied only when a drag ends
 * or the default button is pressed. Each apply saves the value and sends a local
 * ACTION_REFRESH_KEYBOARD broadcast.
 */
package com.bralerix.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.session.InputHelper;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.CustomPopupWindow;

/**
 * The keyboard size panel of the keyboard menu: a bar sets the keyboard height between its
 * smallest and largest value, a button puts the default back. Each change is saved and the
 * keyboard is rebuilt at the new height.
 */
public class SizePanel extends BasePopup {
    /**
     * ARGB with alpha F0 makes the white panel slightly see-through.
     */
    private static final int PANEL_COLOR = 0xF0FFFFFF;

    private final Context context;
    private final View anchor;
    private View content;

    public SizePanel(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    @Override
    protected void initPopup(Context ignored) {
        final int min = KeyboardPrefs.getMinKeyboardHeight(context);
        final int max = KeyboardPrefs.getMaxKeyboardHeight(context);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(PANEL_COLOR);

        final SeekBar bar = new SeekBar(context);
        // Example: min 200 and max 400 give a bar from 0 to 200. A max below min is clamped to 0,
        // which leaves a single position.
        bar.setMax(Math.max(0, max - min));
        // A saved height outside min to max is clamped by the SeekBar to its range.
        bar.setProgress(KeyboardPrefs.getKeyboardHeight(context) - min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving only when the drag ends rebuilds the keyboard once, not once per step.
                applyHeight(min + seekBar.getProgress());
            }
        });
        layout.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final Button reset = new Button(context);
        reset.setText(com.qisiemoji.inputmethod.R.string.size_panel_default);
        reset.setTextColor(Color.DKGRAY);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int height = KeyboardPrefs.getDefaultKeyboardHeight(context.getResources());
                // The bar is moved to the default first, so it matches the height being applied.
                bar.setProgress(height - min);
                applyHeight(height);
            }
        });
        layout.addView(reset);
        content = layout;
        // A window from an earlier initPopup that is still showing is dismissed before it is
        // replaced; otherwise it would stay on screen with nothing holding it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new CustomPopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void showPopup(View anchorView) {
        // Falls back to the anchor given to the constructor when show passes none.
        final View at = anchorView != null ? anchorView : anchor;
        // Gravity.BOTTOM with zero offsets puts the panel at the bottom of the window that holds
        // the anchor.
        popupWindow.showAtLocation(at, Gravity.BOTTOM, 0, 0);
    }

    private void applyHeight(int height) {
        KeyboardPrefs.setKeyboardHeight(height, context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(InputHelper.ACTION_REFRESH_KEYBOARD));
    }
}
