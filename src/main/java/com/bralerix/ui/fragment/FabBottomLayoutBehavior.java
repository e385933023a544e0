/*
 * CoordinatorLayout behavior that BaseCategoryFragment attaches to the category floating action
 * button. It slides the button below the screen while the content scrolls down and brings it back
 * on upward scroll. The framework callbacks cast the child to FloatingActionButton and delegate to
 * acceptNestedScroll and handleNestedScroll, which choose hide or show. isHiding is true only
 * while the hide animation runs, which keeps further scroll events from restarting it.
 */
package com.bralerix.ui.fragment;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

import com.bralerix.application.AppHelper;
import com.bralerix.util.DensityUtils;

public class FabBottomLayoutBehavior extends CoordinatorLayout.Behavior {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Set by the hide listener's start callback and cleared on end or cancel.
     */
    private boolean isHiding = false;

    /**
     * Clears the hide listener so that finishing a show does not make the button INVISIBLE.
     */
    private void show(final FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        ViewCompat.animate(fab)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    /**
     * Example: a 56px-tall button where 64dp is 168px ends at translationY 224 and is set
     * INVISIBLE when the animation ends.
     */
    private void hide(final FloatingActionButton fab) {
        // Slide the button down by its height plus an extra 64dp so it leaves the screen entirely
        ViewCompat.animate(fab).translationY(fab.getHeight() + DensityUtils.dpToPx(AppHelper.getContext(), 64.0F))
                .setInterpolator(interpolator).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        isHiding = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isHiding = false;
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        isHiding = false;
                    }
                })
                .start();
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, directTargetChild, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed (scrolling toward later content) hides the button. Scrolling back
        // shows it only once it is no longer VISIBLE, that is, after a hide has finished.
        if (dyConsumed > 0 && !isHiding && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                      View directTargetChild, View target, int nestedScrollAxes) {
        // Any purely vertical scroll is accepted, as in BottomLayoutBehavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The cast holds for the fab that BaseCategoryFragment attaches this behavior to; any
        // other child type would throw ClassCastException.
        handleNestedScroll(coordinatorLayout, (FloatingActionButton) child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        return acceptNestedScroll(coordinatorLayout, (FloatingActionButton) child, directTargetChild, target,
                nestedScrollAxes);
    }
}
