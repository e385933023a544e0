package com.bralerix.menu.view.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * PopChild whose panel view comes from createView. show adds the view to the pop container and
 * asks the menu to show the title in place of the grid; hide removes it and brings the grid back.
 */
public abstract class BasePopChild extends PopChild {
    private View popView;

    protected abstract View createView(Context context);

    @Override
    public boolean isShowing() {
        return popView != null && popView.getParent() != null;
    }

    /**
     * The panel fades in inside the container; when the animation container (the menu's
     * tab_animation_container) is on screen it is brought to front so the fade is not covered.
     */
    @Override
    public void show(Context context, ViewGroup container, int animContainerId, String title) {
        if (isShowing()) {
            return;
        }
        popView = createView(context);
        popView.setTag(this);
        container.addView(popView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        View animContainer = container.getRootView().findViewById(animContainerId);
        if (animContainer != null) {
            animContainer.bringToFront();
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(200);
        popView.startAnimation(fadeIn);
        if (container instanceof PopViewGroup && ((PopViewGroup) container).getPopListener() != null) {
            ((PopViewGroup) container).getPopListener().showTitle(title);
        }
    }

    @Override
    public void hide(ViewGroup container) {
        onPopHidden(container);
        if (container instanceof PopViewGroup && ((PopViewGroup) container).getPopListener() != null) {
            ((PopViewGroup) container).getPopListener().restoreMainContent();
        }
    }

    @Override
    public void onPopHidden(ViewGroup container) {
        if (popView != null) {
            popView.clearAnimation();
            container.removeView(popView);
            popView = null;
        }
    }
}
