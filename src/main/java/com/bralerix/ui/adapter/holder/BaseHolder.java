package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the keyboard menu cards: the whole card (itemView) takes the clicks; subclasses look up
 * the selected indication and the AD mark from their own layouts.
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    public View selectedView;
    public AppCompatImageView adView;

    public BaseHolder(View itemView) {
        super(itemView);
    }
}
