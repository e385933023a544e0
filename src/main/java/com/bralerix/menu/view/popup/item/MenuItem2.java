/*
 * Contract for popup menu entries: each supplies its view, title, click listener, and show and
 * hide hooks.
 */
package com.bralerix.menu.view.popup.item;

import android.view.LayoutInflater;
import android.view.View;

public interface MenuItem2 {
    View createView(LayoutInflater inflater);

    void onShow();

    void onHide();

    ItemClickListener getClickListener();

    String getTitle();
}
