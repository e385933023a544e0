/*
 * Holds the views of one emoji list row and loads the row's icon. The action button's visibility
 * is set once, in the constructor, from the global isDefaultEmoji flag, so it does not change from
 * item to item. bindEmojiItem only loads the icon through Glide, with a placeholder colour shown
 * while it loads and when it fails. The title and container are left for the caller to fill.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bralerix.model.app.Emoji;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class EmojiItemHolder extends RecyclerView.ViewHolder {
    public AppCompatTextView titleText;
    public AppCompatImageButton actionButton;
    public RatioImageView imageView;
    public View container;

    public EmojiItemHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        imageView = itemView.findViewById(R.id.image_view);
        titleText = itemView.findViewById(R.id.text_title);
        actionButton = itemView.findViewById(R.id.button_action);
        actionButton.setVisibility(AppConfig2.isDefaultEmoji ? View.GONE : View.VISIBLE);
    }

    public void bindEmojiItem(Emoji emojiItem) {
        Glide.with(imageView.getContext()).load(emojiItem.icon)
                .error(R.color.image_place_holder)
                .placeholder(R.color.image_place_holder)
                .into(imageView);
    }
}
