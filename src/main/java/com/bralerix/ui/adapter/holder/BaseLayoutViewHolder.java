/*
 * Base holder for rows of a layout-driven RecyclerView list. Subclasses render one LayoutItemEntry
 * in bind and report taps through the ItemClickListener given to setListener. Both dispatch
 * methods drop the tap when no listener is set, so a holder bound before setListener ignores
 * clicks.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

public abstract class BaseLayoutViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setListener is called; both dispatch methods read it.
     */
    protected ItemClickListener listener;

    public BaseLayoutViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(LayoutItemEntry itemEntry);

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void dispatchItemClick(View view, LayoutItemEntry entry) {
        if (listener != null) {
            listener.onItemClick(view, entry);
        }
    }

    public void dispatchItemClickWithData(View view, LayoutItemEntry entry, Item item,
            String category) {
        if (listener != null) {
            listener.onItemClickWithData(view, entry, item, category);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, LayoutItemEntry entry);

        void onItemClickWithData(View view, LayoutItemEntry entry, Item item, String category);
    }
}
