package com.bralerix.inputmethod.keyboard.ui.item.base;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.util.ViewWrapper;

/**
 * Base of the handlers and presenters that an EntryHolder attaches to a view. itemView and
 * viewQuery are set when the holder attaches the item, before the first bind.
 */
public abstract class BaseItemView {
    protected View itemView;
    protected ViewWrapper viewQuery;

    protected abstract void bind(Object data);

    protected void release() {

    }

    protected void onRecycle() {

    }

    public void attachView(View view) {
        itemView = view;
        viewQuery = new ViewWrapper(view);
    }

    public void bindData(Object data) {
        bind(data);
    }

    /**
     * Runs both hooks: release for the keyboard entries, onRecycle for the news items.
     */
    public void recycle() {
        release();
        onRecycle();
    }
}
