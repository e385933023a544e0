/*
 * Binds icon, image, title, content and button for a layout whose views use the *_view ids. Each
 * view is skipped if the layout lacks it. Images come from a drawable, a bitmap or a URI, text
 * views are hidden when empty, and the button has a default label.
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

public class ViewAdViewHolder extends AdViewHolder {

    public ViewAdViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.ad_title_view);
        content = (TextView) itemView.findViewById(R.id.ad_content_view);
        icon = (ImageView) itemView.findViewById(R.id.ad_icon_view);
        // The image id comes from the Google Play services R class, not the app's own R, so it
        // must be present in that library's resources.
        image = (ImageView) itemView.findViewById(com.google.android.gms.R.id.ad_image_view);
        button = (TextView) itemView.findViewById(R.id.ad_button_view);
    }

    @Override
    public void bind(final NativeAdData t) {
        if (icon != null) {
            // Visible is restored first so a view hidden by an earlier bind can show again.
            icon.setVisibility(View.VISIBLE);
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
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            // A drawable beats a URI; with neither the image is hidden but keeps its space.
            if (t.getImageDrawable() != null) {
                image.setImageDrawable(t.getImageDrawable());
            } else if (t.getImageUri() != null) {
                // This load uses the application context from IMEApplicationLike, while the icon
                // load uses the item view's context.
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
                title.setVisibility(View.INVISIBLE);
            }
        }
        if (content != null) {
            // An empty or null description hides the content view instead of showing blank text.
            if (!TextUtils.isEmpty(t.getDescription())) {
                content.setVisibility(View.VISIBLE);
                content.setText(t.getDescription());
            } else {
                content.setVisibility(View.INVISIBLE);
            }
        }
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            // The button stays visible either way; with no call to action it shows the
            // install_dict string.
            if (!TextUtils.isEmpty(t.getCallToAction())) {
                button.setText(t.getCallToAction());
            } else {
                button.setText(R.string.install_dict);
            }
        }
    }
}
