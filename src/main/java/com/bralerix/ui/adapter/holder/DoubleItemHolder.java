/*
 * Fills a two-slot row from a layout entry: the first item goes to the left view, and the second
 * item, when there is one, goes to the right view. Each filled slot gets its title, its image and
 * a click listener that dispatches that slot's item with the "card" tag. A null entry leaves the
 * views as they were.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.widget.SingleThemeView;
import com.qisiemoji.inputmethod.R;

public class DoubleItemHolder extends BaseLayoutViewHolder {

    SingleThemeView leftItem;
    SingleThemeView rightItem;

    public DoubleItemHolder(View itemView) {
        super(itemView);
        leftItem = itemView.findViewById(R.id.left_item);
        rightItem = itemView.findViewById(R.id.right_item);
    }

    public static View inflateDouble(LayoutInflater inflater, ViewGroup parent, int padding) {
        return inflater.inflate(R.layout.home_item_double, parent, false);
    }

    public static DoubleItemHolder createDouble(LayoutInflater inflater, ViewGroup parent, int padding) {
        return new DoubleItemHolder(inflateDouble(inflater, parent, padding));
    }

    @Override
    public void bind(final LayoutItemEntry layoutItemEntry) {
        if (layoutItemEntry != null) {
            // An entry with no items makes get(0) throw, so this holder needs at least one item.
            final Item item = layoutItemEntry.getItems().get(0);
            leftItem.setTitle(item.name);
            leftItem.setImage(item.image);
            leftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClickWithData(v, layoutItemEntry, item, "card");
                }
            });
            // INVISIBLE hides the right slot but still keeps its space in the layout. The method
            // returns early, so the right slot's old title, image and listener are left untouched.
            if (layoutItemEntry.getItems().size() < 2) {
                //判断如果没有数据，不显示且控制样式
                rightItem.setVisibility(View.INVISIBLE);
                return;
            } else rightItem.setVisibility(View.VISIBLE);
            final Item rightItemI = layoutItemEntry.getItems().get(1);
            rightItem.setTitle(rightItemI.name);
            rightItem.setImage(rightItemI.image);
            rightItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClickWithData(v, layoutItemEntry, rightItemI, "card");
                }
            });
        }
    }
}
