/*
 * Binds the first item of a layout entry into a card row with an icon, a title and an action
 * button. A tap on the card dispatches the item with the "card" tag. A tap on the action button
 * goes to the ItemActionListener set through setListener. That listener must be set before the
 * button is pressed, because the click calls it without a null check.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.qisiemoji.inputmethod.R;

public class LinearItemHolder extends BaseLayoutViewHolder {

    public AppCompatImageView imageIcon;
    public AppCompatTextView titleText;
    public AppCompatImageButton actionButton;
    public CardView cardView;
    private ItemActionListener actionListener;

    public LinearItemHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView;
        imageIcon = itemView.findViewById(R.id.image_icon);
        actionButton = itemView.findViewById(R.id.item_action);
        titleText = itemView.findViewById(R.id.text_title);
    }

    public static View inflateLinear(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflater.inflate(R.layout.home_item_linear, parent, false);
        return view;
    }

    public static LinearItemHolder createLinear(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflateLinear(inflater, parent, padding);
        return new LinearItemHolder(view);
    }

    @Override
    public void bind(final LayoutItemEntry layoutItemEntry) {
        // Only the first item is used, so an empty item list makes get(0) throw.
        final Item item = layoutItemEntry.getItems().get(0);
        titleText.setText(item.name);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClickWithData(v, layoutItemEntry, item, "card");
            }
        });
        // Only an error colour is set here; there is no placeholder colour while the image loads.
        Glide.with(imageIcon.getContext()).load(item.image)
                .error(R.color.image_place_holder).into(imageIcon);
        // A view keeps only one click listener, so this one replaces the listener set a few lines
        // above.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClickWithData(v, layoutItemEntry, item, "card");
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionListener is read when the button is clicked, so a listener set after bind
                // still takes effect.
                actionListener.onItemAction(v, item);
            }
        });
    }

    public void setListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The owner implements this to handle action-button taps; it receives the tapped view and the
     * bound item.
     */
    public interface ItemActionListener {
        void onItemAction(View v, Item item);
    }
}
