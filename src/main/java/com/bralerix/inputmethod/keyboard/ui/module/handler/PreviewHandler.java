package com.bralerix.inputmethod.keyboard.ui.module.handler;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardState;
import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;

/**
 * Key preview: the label of the pressed key, or a given text, in a small window just above the
 * key. One window is reused for every preview.
 */
public class PreviewHandler extends BaseItemView {
    private PopupWindow window;
    private TextView previewText;
    private int lastX, lastY, lastWidth, lastHeight;

    @Override
    protected void bind(Object attrs) {
        previewText = new TextView(itemView.getContext());
        previewText.setGravity(Gravity.CENTER);
        previewText.setBackgroundColor(Color.WHITE);
        previewText.setTextColor(Color.BLACK);
        window = new PopupWindow(previewText);
        window.setClippingEnabled(false);
        window.setTouchable(false);
    }

    /**
     * Shows the label of the tracker's key; a null tracker or a key without label hides the
     * preview.
     */
    public void show(KeyboardState tracker) {
        Key key = tracker == null ? null : tracker.getKey();
        if (key == null || key.getLabel() == null) {
            dismiss();
            return;
        }
        showText(key, key.getLabel(), key.getDrawX() + itemView.getPaddingLeft(), key.getY() + itemView.getPaddingTop(),
                key.getWidth(), key.getHeight(), 0);
    }

    /**
     * Shows the text over the area (x, y, width, height) of the keyboard view, one area height
     * higher; a text size of 0 takes half the area height.
     */
    public void showText(Object key, String text, int x, int y, int width, int height, int textSizePx) {
        if (window == null || itemView.getWindowToken() == null) {
            return;
        }
        previewText.setText(text);
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx > 0 ? textSizePx : height / 2f);
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;
        int[] location = new int[2];
        itemView.getLocationInWindow(location);
        int left = location[0] + x;
        int top = location[1] + y - height;
        if (window.isShowing()) {
            window.update(left, top, width, height);
        } else {
            window.setWidth(width);
            window.setHeight(height);
            window.showAtLocation(itemView, Gravity.NO_GRAVITY, left, top);
        }
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /**
     * Keeps a shown preview over its area after the keyboard view moved.
     */
    public void relayout() {
        if (isShowing()) {
            showText(null, previewText.getText().toString(), lastX, lastY, lastWidth, lastHeight,
                    (int) previewText.getTextSize());
        }
    }

    @Override
    protected void release() {
        dismiss();
    }
}
