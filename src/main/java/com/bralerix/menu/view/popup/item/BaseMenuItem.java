/*
 * Supplies no-op show and hide hooks, a createView returning null, and the view field that
 * subclasses fill when they inflate.
 */
package com.bralerix.menu.view.popup.item;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseMenuItem implements MenuItem2 {
    protected View view = null;

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

}
