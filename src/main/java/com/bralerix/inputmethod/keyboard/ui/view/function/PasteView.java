/*
 * A paste strip whose inflated layout is handled by a PasteHandler, bound through an EntryHolder
 * with null data. setPasteText forwards text to that same handler and relies on the constructor
 * having created it. The holder is released on detach.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.entry.PasteHandler;
import com.qisiemoji.inputmethod.R;

public class PasteView extends RelativeLayout {
    private PasteHandler pasteHandler;
    private EntryHolder itemHolder;

    public PasteView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.function_paste_view, this);
        // Kept in a field so that setPasteText reaches the same instance the holder is bound to.
        pasteHandler = new PasteHandler();
        itemHolder = new EntryHolder(rootView);
        itemHolder.bind(pasteHandler).setData(null);
    }

    public void setPasteText(String text) {
        pasteHandler.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        itemHolder.release();
    }

}
