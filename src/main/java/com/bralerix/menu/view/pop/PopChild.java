package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A panel that a menu item opens over the menu grid, inside the menu's pop container. Its view
 * carries the PopChild as tag, so the menu can tell it when the container is cleared.
 */
public abstract class PopChild {

    public abstract boolean isShowing();

    public abstract void show(Context context, ViewGroup container, int animContainerId, String title);

    public abstract void hide(ViewGroup container);

    public abstract void onPopHidden(ViewGroup container);
}
