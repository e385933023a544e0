/*
 * Binds the first item of a layout entry into a card banner. Glide loads the image and shows a
 * placeholder colour while it loads and when it fails. The card has two click paths: a tap on the
 * image dispatches the item with the "banner" tag, and a tap elsewhere on the card dispatches only
 * the entry. createBanner builds the holder and inflates the layout without attaching it to the
 * parent.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.qisiemoji.inputmethod.R;

public class BannerHolder extends BaseLayoutViewHolder {

    AppCompatImageView imageView;
    CardView cardView;

    public BannerHolder(View itemView) {
        super(itemView);
        // The cast holds only while the layout's root view is a CardView.
        cardView = (CardView) itemView;
        imageView = itemView.findViewById(R.id.image_view);
    }

    public static View inflateBanner(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflater.inflate(R.layout.home_item_banner, parent, false);
        return view;
    }

    public static BannerHolder createBanner(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflateBanner(inflater, parent, padding);
        return new BannerHolder(view);
    }

    @Override
    public void bind(final LayoutItemEntry layoutItemEntry) {

        // Only the first item is shown, so an entry with an empty item list makes get(0) throw.
        final Item item = layoutItemEntry.getItems().get(0);
        imageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dispatchItemClickWithData(v, layoutItemEntry, item, "banner");
              }
          }
        );
        Glide.with(itemView.getContext()).load(item.image).crossFade()
                .placeholder(R.color.image_place_holder)
                .error(R.color.image_place_holder).into(imageView);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(v, layoutItemEntry);
            }
        });
    }
}
