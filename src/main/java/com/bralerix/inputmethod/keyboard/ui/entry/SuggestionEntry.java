/*
 * Wires a group of suggestion text views. bind receives a list of view ids and gives each view the
 * theme's suggested colour, the suggestion text size and one shared touch listener. Touching a
 * view shows a preview over it in the keyboard view and posts key feedback. Lifting the finger
 * removes the preview and posts the view's text as KEYBOARD_CODE_TEXT, while cancel only removes
 * the preview.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SuggestionEntry extends BaseItemView {

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            KeyboardView keyboardView = KeyboardHelper.getKeyboardView();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (keyboardView != null) {
                    int previewTextSizeInPx = 0;
                    // A one-character text gets a preview 1.2 times the view's height and passes 0
                    // as the text size; longer text keeps the view's height and its own text size.
                    // Example: a 40 px view showing "a" gives a 48 px preview.
                    int previewHeight = (int)(v.getHeight() * 1.2);
                    if (((AppCompatTextView)v).getText().length() > 1) {
                        previewTextSizeInPx = (int)(((AppCompatTextView) v).getTextSize());
                        previewHeight = v.getHeight();
                    }
                    keyboardView.showPreviewText(((AppCompatTextView)v).getText().toString(), (int) v.getX(), (int)v.getY(), v.getWidth(), previewHeight, previewTextSizeInPx);
                }
                final EventMsg.EventData data = new EventMsg.EventData(0, 0, true);
                // The feedback is posted on every down, even when there is no keyboard view to
                // show a preview.
                EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_FEEDBACK, data));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On touch up, remove the preview.
                if (keyboardView != null) {
                    keyboardView.showPreviewFor(null);
                }
                final String text = ((AppCompatTextView) v).getText().toString();
                // The Handler is created on the touch thread, so the text event is posted after
                // this touch dispatch has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_TEXT, text));
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (keyboardView != null) {
                    keyboardView.showPreviewFor(null);
                }
            }

            // Consuming every event keeps the rest of the gesture, including UP, coming to this
            // view.
            return true;
        }
    };

    @Override
    public void bind(Object data) {
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX.
        float textSize = itemView.getResources().getDimensionPixelSize(R.dimen.suggestion_text_size);
        int suggestedColor = ThemeManager.getInstance().getColor("colorSuggested", 0);

        // data must be a list of Integer view ids; each view must be a TextView in this item.
        List<Integer> items = (ArrayList<Integer>)data;
        for (int id : items) {
            TextView tv = viewQuery.find(id).getTextView();
            tv.setTextColor(suggestedColor);
            tv.setOnTouchListener(touchListener);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void release() {

    }
}
