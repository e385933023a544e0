/*
 * Holds the last text given by setText both in a field and in the paste_text view. The click
 * listener set in bind reads that field, so a tap before any setText, or after an empty one, posts
 * nothing. release removes the listener, and the next bind sets it again.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.text.TextUtils;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Clipboard strip: shows the text just copied; a tap types it and brings back the entry icons.
 */
public class PasteHandler extends BaseItemView {
    private String text;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With an empty or null text, neither event is posted, so the entry icons do not come
            // back either.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_TEXT, text));
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_SWITCH_ENTRY));
        }
    };

    @Override
    protected void bind(Object data) {
        viewQuery.setOnClickListener(clickListener);
    }

    public void setText(String text) {
        this.text = text;
        viewQuery.find(R.id.paste_text).getTextView().setText(text);
    }

    @Override
    protected void release() {
        viewQuery.setOnClickListener(null);
    }
}
