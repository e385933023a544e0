/*
 * Defines the menu operations callers need, from building the view to showing, dismissing and
 * reaching its pop container.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MenuView {
    View createView(Context context, ViewGroup parent);

    void show();

    void dismiss();

    boolean isShowing();

    void setMenuListener(MenuController.MenuListener menuListener);

    ViewGroup getPopContainer();
}
