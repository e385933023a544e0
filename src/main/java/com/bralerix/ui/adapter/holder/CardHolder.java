/*
 * Binds the views of a menu card layout: the card image, a progress spinner, a "more content" area
 * with its text, and the selection overlay and ad mark, which are stored in fields inherited from
 * BaseHolder. create inflates the card layout without attaching it and passes it to the
 * constructor. The constructor looks up each view once so an adapter can reuse them on every
 * rebind, and tints the spinner with the accent color.
 */
package com.bralerix.ui.adapter.holder;

import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.R;

/**
 * Card item with a selected indication, a progress bar and an AD mark.
 */
public class CardHolder extends BaseHolder {

    public AppCompatImageView cardImage;
    public ProgressBar progressBar;
    public View moreContent;
    public AppCompatTextView moreContentText;

    public CardHolder(View itemView) {
        super(itemView);
        cardImage = (AppCompatImageView) itemView.findViewById(R.id.card_image);
        selectedView = itemView.findViewById(R.id.selected);
        adView = (AppCompatImageView) itemView.findViewById(R.id.card_ad);
        progressBar = (ProgressBar) itemView.findViewById(R.id.card_progress);
        // The accent color is resolved once per holder and used only for the spinner tint below.
        int color = ContextCompat.getColor(itemView.getContext(), R.color.accent_color);
        // The tint is applied on Lollipop and newer; on older releases it is applied only when
        // NetworkUtils.isTintUnsupported() returns false.
        if (!NetworkUtils.isTintUnsupported() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            // mutate() gives this spinner its own drawable state, so the color filter does not
            // reach other ProgressBars that share the same indeterminate drawable.
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        moreContent = itemView.findViewById(R.id.more_content);
        moreContentText = (AppCompatTextView) itemView.findViewById(R.id.more_content_text);
    }

    public static View inflateCardView(LayoutInflater inflater, ViewGroup root) {
        // attachToRoot is false, so root only supplies layout params and the RecyclerView adds the
        // view itself.
        return inflater.inflate(R.layout.menu_layout_card, root, false);
    }

    public static CardHolder create(LayoutInflater inflater, ViewGroup root) {
        return new CardHolder(inflateCardView(inflater, root));
    }
}
