/*
 * Holds the views of a draggable card row, built on the advrecyclerview library's draggable view
 * holder. The card, icon, action and delete buttons, title, extra text and drag handle are public
 * fields that the adapter fills. The constructor fixes a starting state, so an adapter that needs
 * the delete button must show it itself.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.qisiemoji.inputmethod.R;

public class DraggableCardHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {

    public CardView cardView;
    public AppCompatImageView imageIcon;
    public AppCompatImageButton itemAction;
    public AppCompatImageButton stickerDelete;
    public AppCompatTextView titleText;
    public TextView extraText;
    public View dragHandle;

    public DraggableCardHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        imageIcon = (AppCompatImageView) itemView.findViewById(R.id.image_icon);
        itemAction = (AppCompatImageButton) itemView.findViewById(R.id.item_action);
        stickerDelete = (AppCompatImageButton) itemView.findViewById(R.id.sticker_delete);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        dragHandle = itemView.findViewById(R.id.drag_handle);
        extraText = (TextView) itemView.findViewById(R.id.text_extra);

        // Every new holder starts with the drag handle visible and the sticker delete button GONE,
        // so the button takes no space in the row.
        dragHandle.setVisibility(View.VISIBLE);
        stickerDelete.setVisibility(View.GONE);
    }
}
