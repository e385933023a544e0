/*
 * Binds the first item of a layout entry into one theme card. A tap on the card dispatches the
 * item with the "card" tag. A tap on the card's action button goes to the ItemClickListener set
 * through setListener, if one is set. createSingle stores the view type it is given, so that bind
 * can add a centre title and a mask for type 18.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.widget.SingleThemeView;
import com.qisiemoji.inputmethod.R;

public class SingleItemHolder extends BaseLayoutViewHolder {

    SingleThemeView singleThemeView;

    private ItemClickListener itemClickListener;

    /**
     * This stays 0 unless createSingle sets it; bind only compares it with 18.
     */
    private int viewType;

    public SingleItemHolder(View itemView) {
        super(itemView);
        // The layout's root view must be a SingleThemeView for this cast to hold.
        singleThemeView = (SingleThemeView) itemView;
    }

    public static View inflateSingle(LayoutInflater inflater, ViewGroup parent, int padding) {
        return inflater.inflate(R.layout.home_item_single, parent, false);
    }

    public static SingleItemHolder createSingle(LayoutInflater inflater, ViewGroup parent, int viewType) {
        SingleItemHolder holder = new SingleItemHolder(inflateSingle(inflater, parent, viewType));
        // The holder remembers viewType so that bind can choose the styling for type 18.
        holder.viewType = viewType;
        return holder;
    }

    public void setRatio(float ratio) {
        if (singleThemeView != null) singleThemeView.setRatio(ratio);
    }

    @Override
    public void bind(final LayoutItemEntry layoutItemEntry) {
        if (layoutItemEntry != null) {
            // Only the first item is shown, so an entry with an empty item list makes get(0)
            // throw.
            final Item item = layoutItemEntry.getItems().get(0);
            singleThemeView.setTitle(item.name);
            // The background is cleared on every bind, before the image is set.
            singleThemeView.setBackground(null);
            // Only holders created with type 18 get the centre text and the mask.
            if (viewType == 18) {
                //新的展示并且展示键盘名字
                singleThemeView.setCenterText(item.name);
                singleThemeView.showMask();
            }
            singleThemeView.setImage(item.image);
            singleThemeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClickWithData(v, layoutItemEntry, item, "card");
                }
            });
            singleThemeView.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
                @Override
                public void onActionClick(View actionButton) {
                    // A tap on the action button is ignored when no listener has been set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(actionButton, item);
                    }
                }
            });
        }

    }

    public void setListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, Item item);
    }
}
