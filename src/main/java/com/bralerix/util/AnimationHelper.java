package com.bralerix.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The press feedback of picker cards: the card shrinks a little and springs back. The listener
 * hears the animation's start and end.
 */
public class AnimationHelper {

    private static void pop(View view, long duration, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.9f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.9f, 1f));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    public static void animate(View view, Animator.AnimatorListener listener) {
        pop(view, 300L, listener);
    }

    public static void animateClick(View view, Animator.AnimatorListener listener) {
        pop(view, 200L, listener);
    }
}
