/*
 * Shows a block of sample emoji text in a recommendation card and picks its line layout from the
 * width the text view gets after layout. LayoutSensitiveTextView reports its new size through a
 * callback. The holder then measures one sample row with the view's own paint and chooses between
 * two fixed arrangements of the same symbols.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.widget.LayoutSensitiveTextView;
import com.qisiemoji.inputmethod.R;

public class EmojiTextHolder extends BaseHolder {

    public LayoutSensitiveTextView emojiText;

    public EmojiTextHolder(View itemView) {
        super(itemView);
        emojiText = (LayoutSensitiveTextView) itemView.findViewById(R.id.card_image_text);
        emojiText.setOnLayoutCallback(new LayoutSensitiveTextView.OnLayoutCallback() {
            @Override
            public void onLayoutChanged(int w, int h) {
                // The probe string is the first row of the wider arrangement, so its width tells
                // whether a full row of that arrangement fits.
                String fiveEmoji = "\ud83d\ude00 \ud83d\ude03 \ud83d\ude0a \u263a";
                float fiveMeasuredWidth = emojiText.getPaint().measureText(fiveEmoji);
                // A row strictly narrower than w gives three lines of four symbols; an equal or
                // wider row gives four lines of three. For example, a 180 px row in a 200 px view
                // takes the first branch, while a 200 px row takes the second.
                if (Float.compare(fiveMeasuredWidth, w) < 0) {
                    emojiText.setText("\ud83d\ude00 \ud83d\ude03 \ud83d\ude0a \u263a\n" + "\ud83d\ude1a \ud83d\ude1c \ud83d\ude1d \ud83d\ude33\n" +
                            "\ud83d\ude12 \ud83d\ude1e \ud83d\ude23 \ud83d\ude02");
                } else {
                    emojiText.setText("\ud83d\ude00 \ud83d\ude03 \ud83d\ude0a\n" +
                            "\u263a \ud83d\ude1a \ud83d\ude1c\n" +
                            "\ud83d\ude1d \ud83d\ude33 \ud83d\ude12\n" +
                            "\ud83d\ude1e \ud83d\ude23 \ud83d\ude02");
                }
            }
        });

        selectedView = itemView.findViewById(R.id.selected);
    }

    public static View inflateCardView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.recommend_text_layout_card, root, false);
    }

    public static EmojiTextHolder create(LayoutInflater inflater, ViewGroup root) {
        return new EmojiTextHolder(inflateCardView(inflater, root));
    }
}
