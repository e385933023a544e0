/*
 * Shows an ad's icon and title in a layout that also holds two filler views, which this holder
 * hides. The icon is filled from a drawable, a bitmap or a URI, and the title only when it is not
 * empty.
 */
package com.bralerix.ad.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralerix.ad.NativeAdData;
import com.qisiemoji.inputmethod.R;

public class TitleAdViewHolder extends AdViewHolder {

    public TitleAdViewHolder(View itemView) {
        super(itemView);
        // Both filler views are hidden with no null check, so the layout must contain fill_view
        // and fill_view_bottom. INVISIBLE keeps their space in the layout.
        itemView.findViewById(R.id.fill_view).setVisibility(View.INVISIBLE);
        itemView.findViewById(R.id.fill_view_bottom).setVisibility(View.INVISIBLE);
        icon = (ImageView) itemView.findViewById(R.id.ad_icon);
        // The title uses the ad_title_text id, not ad_title as in the full holder.
        title = (TextView) itemView.findViewById(R.id.ad_title_text);
    }

    @Override
    public void bind(final NativeAdData t) {
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
            // A drawable beats a bitmap, which beats a URI; Glide loads the URI with a placeholder
            // colour for loading and errors.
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
        if (title != null) {
            // TextUtils.isEmpty covers both null and "", so either hides the title while keeping
            // its space.
            if (!TextUtils.isEmpty(t.getTitle())) {
                title.setVisibility(View.VISIBLE);
                title.setText(t.getTitle());
            } else {
                title.setVisibility(View.INVISIBLE);
            }
        }
    }
}
