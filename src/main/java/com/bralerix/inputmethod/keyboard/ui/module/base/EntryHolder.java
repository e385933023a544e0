package com.bralerix.inputmethod.keyboard.ui.module.base;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds handlers and presenters (BaseItemView) to a root view. Items are attached with add,
 * attach, withEntry, register or bind(item), or to a child view with addChild; the data or module
 * given next (bind, setData, setViewIds, init) is passed to every attached item, in the order they
 * were attached. release and unbind let every item free what its bind took.
 */
public class EntryHolder {
    private final View rootView;
    private final List<BaseItemView> items = new ArrayList<>();

    public EntryHolder(View rootView) {
        this.rootView = rootView;
    }

    public EntryHolder add(BaseItemView item) {
        return addTo(rootView, item);
    }

    public EntryHolder addChild(int viewId, BaseItemView item) {
        return addTo(rootView.findViewById(viewId), item);
    }

    public EntryHolder attach(BaseItemView item) {
        return add(item);
    }

    public EntryHolder withEntry(BaseItemView item) {
        return add(item);
    }

    public EntryHolder register(BaseItemView item) {
        return add(item);
    }

    /**
     * An item is attached to the root; any other value (a module, a model, or null) is bound to
     * the items attached so far.
     */
    public EntryHolder bind(Object data) {
        if (data instanceof BaseItemView) {
            return add((BaseItemView) data);
        }
        return setData(data);
    }

    public EntryHolder setData(Object data) {
        for (BaseItemView item : items) {
            item.bindData(data);
        }
        return this;
    }

    public EntryHolder setViewIds(List<Integer> viewIds) {
        return setData(viewIds);
    }

    public EntryHolder init(Object attrs) {
        return setData(attrs);
    }

    public void unbind() {
        release();
    }

    public void release() {
        for (BaseItemView item : items) {
            item.recycle();
        }
    }

    private EntryHolder addTo(View view, BaseItemView item) {
        item.attachView(view);
        items.add(item);
        return this;
    }
}
