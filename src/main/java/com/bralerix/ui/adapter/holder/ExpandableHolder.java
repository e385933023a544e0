/*
 * Holds the views of an expandable group row for the advrecyclerview library's expandable view
 * holder: a container frame, the title text and an ExpandableItemIndicator. It looks them up once
 * and leaves binding and the expand state to the adapter.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.widget.ExpandableItemIndicator;
import com.qisiemoji.inputmethod.R;

public class ExpandableHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {

    public FrameLayout container;
    public AppCompatTextView titleText;
    public ExpandableItemIndicator indicator;

    public ExpandableHolder(View itemView) {
        super(itemView);

        container = (FrameLayout) itemView.findViewById(R.id.container);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        indicator = (ExpandableItemIndicator) itemView.findViewById(R.id.indicator);
    }
}
