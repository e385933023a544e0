/*
 * Adapts BaseItemView's untyped bind for entries: the Object is cast to EntryModel and handed to
 * the subclass's typed bind, and release does nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

public abstract class EntryBase extends BaseItemView{
    public abstract void bind(EntryModel model);

    @Override
    protected void bind(Object o) {
        // An argument that is not an EntryModel throws ClassCastException here.
        EntryModel model = (EntryModel)o;
        bind(model);
    }

    @Override
    protected void release() {

    }
}
