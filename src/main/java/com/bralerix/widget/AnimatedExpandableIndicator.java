/*
 * Shows an expand/collapse arrow inside an ExpandableItemIndicator and uses animated vector
 * drawables when a state change should animate. init must run before setExpandedState, because it
 * inflates the layout into the host view and keeps the ImageView that setExpandedState later
 * updates.
 */
package com.bralerix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qisiemoji.inputmethod.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class AnimatedExpandableIndicator extends ExpandableItemIndicator.Impl {
    private ImageView imageView;

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle,
                                  ExpandableItemIndicator view) {
        LayoutInflater inflater = LayoutInflater.from(context);
        imageView = (ImageView) inflater.inflate(R.layout.widget_expandable_item_indicator, view, true).
                findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean newExpanded, boolean animate) {
        int resId;
        if (animate) {
            resId = newExpanded ? R.drawable.ic_expand_more_to_expand_less :
                    R.drawable.ic_expand_less_to_expand_more;
            // The drawable can only be started once it is on the view; the cast requires these two
            // resources to inflate to an Animatable.
            imageView.setImageResource(resId);
            ((Animatable) imageView.getDrawable()).start();
        } else {
            // Without animation the end-state icon is set directly: expanded shows the "less"
            // arrow and collapsed shows the "more" arrow.
            resId = newExpanded ? R.drawable.ic_expand_less_vector : R.drawable.ic_expand_more_vector;
            imageView.setImageResource(resId);
        }
    }
}
