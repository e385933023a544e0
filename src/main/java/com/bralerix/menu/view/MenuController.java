/*
 * Builds the menu as a MenuLayout and holds it only through a weak reference, so a layout that
 * nothing else keeps can be collected. createView reuses the cached layout unless it has been
 * cleared, dirty is set, or a freshly built item list differs in titles. show, dismiss, isShowing
 * and getPopContainer act on whatever the reference still holds. The listener is copied into each
 * layout when that layout is created, so setMenuListener has to come before createView to reach
 * it.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.menu.view.item.MenuItemFactory;
import com.bralerix.menu.view.popup.item.MenuItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MenuController implements MenuView {
    protected boolean dirty = false;
    protected WeakReference<MenuLayout> menuRef;
    protected MenuListener listener;

    public interface MenuListener {

        void onShow();

        void onHide();

        void onDismissClick();
    }

    private MenuLayout createMenu(Context context, ViewGroup parent) {
        final MenuLayout layout = new MenuLayout(context, parent);
        layout.setItems(loadItems(context, layout.getPopContainer()));
        layout.setMenuListener(listener);
        menuRef = new WeakReference<>(layout);
        return layout;
    }

    private ArrayList<MenuItem2> loadItems(Context context, ViewGroup parent) {
        return new MenuItemFactory(parent).buildMenuItems(context);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        MenuLayout menu;
        // Every rebuild resets dirty, so setting it forces exactly one new layout.
        if (menuRef == null || menuRef.get() == null || dirty) {
            menu = createMenu(context, parent);
            dirty = false;
        } else {
            menu = menuRef.get();
            // Items are rebuilt here only to compare titles; if they match, this list is dropped
            // and the old layout keeps its own items.
            ArrayList<MenuItem2> items = loadItems(context, menu.getPopContainer());
            if (!isSameItems(menu.items, items)) {
                menu = createMenu(context, parent);
                dirty = false;
            }
        }
        return menu;
    }

    @Override
    public void show() {
        // menuRef is read without a null check, so createView must have run first; getPopContainer
        // has the same requirement.
        MenuLayout menu = menuRef.get();
        if (menu != null) {
            menu.show();
        }
    }

    @Override
    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    protected boolean isSameItems(List<MenuItem2> items, List<MenuItem2> other) {
        // The lists match only if they have the same size and equal titles at each position, e.g.
        // [A, B] and [A, C] differ at index 1.
        if (items.size() == other.size()) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).getTitle().equals(other.get(i).getTitle())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if (menuRef != null) {
            MenuLayout menu = menuRef.get();
            if (menu != null) {
                menu.hide();
            }
        }
    }

    @Override
    public boolean isShowing() {
        boolean visible = false;
        if (menuRef != null) {
            MenuLayout menu = menuRef.get();
            // Showing means the layout is attached to a parent, not that it is visible.
            if (menu != null && menu.getParent() != null) {
                visible = true;
            }
        }
        return visible;
    }

    @Override
    public ViewGroup getPopContainer() {
        MenuLayout menu = menuRef.get();
        return menu != null ? menu.getPopContainer() : null;
    }

}
