/*
 * Holds a sound list row: a container, an icon image, a title and an action button. bindSound sets
 * the title from sound.name and loads sound.icon with Glide, showing the placeholder color while
 * loading and on error. The container and action button are left for the adapter to wire up.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bralerix.model.app.Sound;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

public class SoundItemHolder extends RecyclerView.ViewHolder {

    public View container;
    public RatioImageView imageView;
    public AppCompatTextView titleText;
    public AppCompatImageButton actionButton;

    public SoundItemHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        imageView = (RatioImageView) itemView.findViewById(R.id.image_view);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        actionButton = (AppCompatImageButton) itemView.findViewById(R.id.button_action);
    }

    public void bindSound(Sound sound) {
        titleText.setText(sound.name);

        // Here sound.icon is handed to Glide as a load source, whereas SoundIconHolder resolves
        // the same field as a drawable resource name.
        Glide.with(imageView.getContext())
                .load(sound.icon)
                .placeholder(R.color.image_place_holder)
                .error(R.color.image_place_holder)
                .into(imageView);
    }
}
