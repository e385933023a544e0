/*
 * Shows a static expand/collapse arrow inside an ExpandableItemIndicator: init inflates the layout
 * into the host view and keeps its ImageView, and setExpandedState swaps the icon.
 */
package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qisiemoji.inputmethod.R;

class SimpleExpandableIndicator extends ExpandableItemIndicator.Impl {
    private ImageView imageView;

    @Override
    public void init(Context context, AttributeSet attrs,
                                   int defStyle, ExpandableItemIndicator view) {
        LayoutInflater inflater = LayoutInflater.from(context);
        imageView = (ImageView) inflater.inflate(R.layout.widget_expandable_item_indicator, view, true)
                .findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean newExpanded, boolean animate) {
        // The animate flag is ignored; expanded shows the "less" icon and collapsed shows the
        // "more" icon.
        int resId = newExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
        imageView.setImageResource(resId);
    }
}
