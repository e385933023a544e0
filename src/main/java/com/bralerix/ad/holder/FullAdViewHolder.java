/*
 * Binds all five ad views (icon, image, title, content, button) from one NativeAdData. Each view
 * is skipped if the layout lacks it. Images come from a drawable, a bitmap or a URI, and text
 * fields are hidden when empty.
 */
package com.bralerix.ad.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralerix.ad.NativeAdData;
import com.bralerix.application.IMEApplicationLike;
import com.qisiemoji.inputmethod.R;

public class FullAdViewHolder extends AdViewHolder {

    public FullAdViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.ad_title);
        content = (TextView) itemView.findViewById(R.id.ad_content);
        icon = (ImageView) itemView.findViewById(R.id.ad_icon);
        image = (ImageView) itemView.findViewById(R.id.ad_image);
        button = (TextView) itemView.findViewById(R.id.ad_button);
    }

    @Override
    public void bind(final NativeAdData t) {
        if (icon != null) {
            // Visibility is set back to VISIBLE before choosing a source, so an icon hidden by an
            // earlier bind on the same holder shows again.
            icon.setVisibility(View.VISIBLE);
            if (t.getIconDrawable() != null) {
                icon.setImageDrawable(t.getIconDrawable());
            } else if (t.getBitmap() != null) {
                icon.setImageBitmap(t.getBitmap());
            } else if (t.getIconUri() != null) {
                // While Glide loads, and if the load fails, the icon shows the placeholder colour
                // instead of an empty view.
                Glide.with(itemView.getContext()).load(t.getIconUri()).centerCrop().crossFade()
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(icon);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            // The main image has no bitmap fallback: only a drawable or a URI is used.
            if (t.getImageDrawable() != null) {
                image.setImageDrawable(t.getImageDrawable());
            } else if (t.getImageUri() != null) {
                // Unlike the icon, this load is tied to the application context rather than the
                // item view's context.
                Glide.with(IMEApplicationLike.getInstance().getApplication()).load(t.getImageUri()).centerCrop().crossFade()
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .into(image);
            } else {
                image.setVisibility(View.INVISIBLE);
            }
        }
        if (title != null) {
            if (!TextUtils.isEmpty(t.getTitle())) {
                title.setVisibility(View.VISIBLE);
                title.setText(t.getTitle());
            } else {
                // INVISIBLE rather than GONE, so a missing title keeps its space and the layout
                // does not shift.
                title.setVisibility(View.INVISIBLE);
            }
        }
        if (content != null) {
            if (!TextUtils.isEmpty(t.getDescription())) {
                content.setVisibility(View.VISIBLE);
                content.setText(t.getDescription());
            } else {
                content.setVisibility(View.INVISIBLE);
            }
        }
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            // The button is always shown; an empty call to action falls back to the install_dict
            // string resource.
            if (!TextUtils.isEmpty(t.getCallToAction())) {
                button.setText(t.getCallToAction());
            } else {
                button.setText(R.string.install_dict);
            }
        }
    }
}
