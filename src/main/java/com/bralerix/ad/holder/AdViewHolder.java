/*
 * Holds the views of one native ad layout and fills them from a NativeAdData. The constructor only
 * stores the root view; subclasses look up the views they use in it, and their bind reads those
 * fields.
 */
package com.bralerix.ad.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.ad.NativeAdData;

public abstract class AdViewHolder {

    protected ImageView icon;

    protected ImageView image;

    protected TextView title;

    protected TextView content;

    protected TextView button;

    protected View itemView;

    /**
     * Rejects a null root with IllegalArgumentException, since every subclass calls findViewById
     * on it right after super.
     */
    public AdViewHolder(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * View fields a subclass never assigns stay null, and implementations skip any null view.
     */
    public abstract void bind(NativeAdData t);

    public ImageView getImage() {
        return image;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getContent() {
        return content;
    }

    public TextView getButton() {
        return button;
    }

    public View getItemView() {
        return itemView;
    }
}
