/*
 * Caches the main image and the ad mark image of a row for an adapter built on the advrecyclerview
 * expandable view holder; the caller fills both.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.qisiemoji.inputmethod.R;

public class ImageAdHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {

    public ImageView imageView;
    public ImageView adImageView;

    public ImageAdHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.pa_item_image);
        adImageView = (ImageView) itemView.findViewById(R.id.pa_item_ad);
    }

}
