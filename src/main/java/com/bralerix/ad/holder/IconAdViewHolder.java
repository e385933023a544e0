/*
 * Shows only an ad's icon, taken from the ad_icon view of the layout.
 */
package com.bralerix.ad.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bralerix.ad.NativeAdData;
import com.qisiemoji.inputmethod.R;

public class IconAdViewHolder extends AdViewHolder {

    public IconAdViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.ad_icon);
    }

    @Override
    public void bind(final NativeAdData t) {
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
            // Order is drawable, bitmap, then a URI loaded by Glide with a placeholder colour;
            // with no source the icon is hidden but keeps its space.
            if (t.getIconDrawable() != null) {
                icon.setImageDrawable(t.getIconDrawable());
            } else if (t.getBitmap() != null) {
                icon.setImageBitmap(t.getBitmap());
            } else if (t.getIconUri() != null) {
                Glide.with(itemView.getContext()).load(t.getIconUri()).centerCrop().crossFade()
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }

    }
}
