/*
 * Callback run when a menu item is clicked, receiving that item.
 */
package com.bralerix.menu.view.popup.item;

public interface ItemClickListener {
    void onItemClick(MenuItem2 item);
}
