/*
 * Icon-only ad view that also shows a fixed front image found in the same layout.
 */
package com.bralerix.ad.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bralerix.ad.NativeAdData;
import com.qisiemoji.inputmethod.R;

public class FrontImageAdViewHolder extends AdViewHolder {

    private ImageView frontImage;

    public FrontImageAdViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.ad_icon);
        frontImage = (ImageView) itemView.findViewById(R.id.emoji_keyboard_ad_front);
        // The front image is shown at construction with no null check, so the layout must contain
        // that id or construction throws.
        frontImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(NativeAdData t) {
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
            // Sources are tried in order: drawable, then bitmap, then URI loaded by Glide. If an
            // ad has both a drawable and a URI, the drawable wins and no load starts. With none of
            // them the icon is hidden but keeps its space.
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
