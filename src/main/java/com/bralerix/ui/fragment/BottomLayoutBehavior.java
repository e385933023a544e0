/*
 * CoordinatorLayout behavior that slides a FrameLayout child off the bottom while the content
 * scrolls down and brings it back when it scrolls up. The framework's onStartNestedScroll and
 * onNestedScroll overrides cast the child to FrameLayout and delegate to acceptNestedScroll and
 * handleNestedScroll, which choose hideView or showView. The hide flag is true only while a hide
 * animation runs, so repeated scroll events don't start a second hide.
 */
package com.bralerix.ui.fragment;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class BottomLayoutBehavior extends CoordinatorLayout.Behavior {

    /**
     * Static and shared, since FastOutSlowInInterpolator keeps no per-view state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    private boolean hide = false;

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named
     * in layout XML.
     */
    public BottomLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves translationY back to 0 and clears the listener left by hideView, so that finishing a
     * show does not turn the view INVISIBLE.
     */
    private void showView(final View view) {
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    private void hideView(final View view) {
        // Slides the view down by exactly its own height: a 120px view ends at translationY 120
        // and is then made INVISIBLE, which is the state the show branch checks for.
        ViewCompat.animate(view).translationY(view.getHeight())
                .setInterpolator(interpolator).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        hide = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        hide = false;
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled hide leaves the view's visibility unchanged, so only the
                        // flag is reset.
                        hide = false;
                    }
                })
                .start();
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FrameLayout child, View directTargetChild, int dxConsumed,
                                   int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, directTargetChild, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // Positive dyConsumed means the user scrolled toward later content; the view is hidden
        // only if it is VISIBLE and not already hiding. Negative dyConsumed shows the view only if
        // it is not VISIBLE, so a view that is mid-hide (still VISIBLE) is not shown again.
        if (dyConsumed > 0 && !hide && child.getVisibility() == View.VISIBLE) {
            hideView(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            showView(child);
        }
    }

    public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FrameLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // A purely vertical axis value is accepted outright; any other value goes to the default
        // Behavior answer, which is false.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The cast assumes the behavior is attached to a FrameLayout; any other child type throws
        // ClassCastException.
        handleNestedScroll(coordinatorLayout, (FrameLayout) child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        return acceptNestedScroll(coordinatorLayout, (FrameLayout) child, directTargetChild, target, nestedScrollAxes);
    }
}
