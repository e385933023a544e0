package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * A popup shown over the keyboard by EventBus2. EventBus2 creates one instance per class, calls
 * init once, then setData and bind for each post, and onHide when it is hidden.
 */
public abstract class BasePopup {
    protected View rootView;

    protected abstract int getLayoutId();

    public abstract boolean isFullWidth();

    public abstract boolean isAnimated();

    public abstract boolean isDismissible();

    public abstract boolean isVisibleOnKeyboard();

    public abstract void setData(EventArgs args);

    protected void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Adds the popup view to the parent: full width, or centred at its own width. A dismissible
     * popup hides when its background is tapped.
     */
    protected void bind(ViewGroup parent, View view, EventArgs args) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(view, params);
        if (isDismissible()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus2.getInstance().hidePopup();
                }
            });
        }
        if (isAnimated()) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            view.startAnimation(fadeIn);
        }
    }

    protected void onHide(Bundle args) {
        if (rootView != null) {
            rootView.clearAnimation();
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }
}
