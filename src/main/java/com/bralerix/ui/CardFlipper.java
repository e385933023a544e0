/*
 * Flips between two ImageViews with a pair of card animators and repeats the flip on a timer.
 * start resets the counters and flips once. Each flip retargets the shared out and in
 * AnimatorSets, toggles showingFirst and, while flipCount is below repeatCount, posts flipRunnable
 * on firstView after the anim_length integer resource. flipRunnable raises flipCount and flips
 * again, so the default repeatCount of 2 gives three flips: at counts 0, 1 and 2, with no post
 * after the last.
 */
package com.bralerix.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.ImageView;

import com.qisiemoji.inputmethod.R;

public class CardFlipper {

    private int frameIndex = 0;

    private int repeatCount = 2;

    protected int flipCount = 0;

    protected ImageView firstView, secondView;

    private AnimatorSet flipOutAnim, flipInAnim;

    private boolean showingFirst;

    private Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            if (frameResIds != null && frameIndex >= frameResIds.length) {
                frameIndex = 0;
            }

            if (frameResIds != null) {
                int res = frameResIds[frameIndex];
                if (showingFirst) {
                    firstView.setImageResource(res);
                } else {
                    secondView.setImageResource(res);
                }
            }
            frameIndex += 1;
            flipCount += 1;
            flip();
        }
    };

    private int[] frameResIds = null;

    public CardFlipper(ImageView first, ImageView second) {

        firstView = first;
        secondView = second;

        firstView.setClickable(false);
        secondView.setClickable(false);

        loadAnimators(firstView.getContext());
        setCameraDistances();
    }

    private void loadAnimators(Context context) {
        flipOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_anim_out);
        flipInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_anim_in);
    }

    private void setCameraDistances() {
        // The distance is scaled by screen density, e.g. density 2 gives 32000, and both views get
        // the same value so they rotate with the same perspective.
        final int DISTANCE = 8000 * 2;
        float scale = firstView.getContext().getResources().getDisplayMetrics().density * DISTANCE;
        firstView.setCameraDistance(scale);
        secondView.setCameraDistance(scale);
    }

    private void flip() {
        if (!showingFirst) {
            flipOutAnim.setTarget(firstView);
            flipInAnim.setTarget(secondView);
            flipOutAnim.start();
            flipInAnim.start();
            showingFirst = true;
        } else {
            flipOutAnim.setTarget(secondView);
            flipInAnim.setTarget(firstView);
            flipOutAnim.start();
            flipInAnim.start();
            showingFirst = false;
        }
        // Removing first keeps at most one flipRunnable pending, even when start is called while a
        // cycle is still running.
        firstView.removeCallbacks(flipRunnable);
        if (flipCount < repeatCount) {
            firstView.postDelayed(flipRunnable, firstView.getResources().getInteger(R.integer.anim_length));
        }
    }

    public void start() {
        frameIndex = 0;
        flipCount = 0;
        if (frameResIds != null) {
            firstView.setImageResource(frameResIds[frameIndex++]);
            secondView.setImageResource(frameResIds[frameIndex++]);
        }
        flip();
    }

    /**
     * Read on each flip; with 0 or less, start still performs its single flip but nothing repeats.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
