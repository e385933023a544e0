/*
 * Shows a web page's fullscreen custom view, taken from the CustomViewManager.Content in
 * newsModel.object, inside a LandscapeFrameLayout that fills its parent. createView keeps the
 * screen on and, when the view's focused child is a VideoView, hooks its completion and error so
 * that the end of playback leaves fullscreen. onDestroy runs the same exitFullscreen cleanup. Each
 * onResume replays a short height animation on the container, and the layer cannot be swiped or
 * dismissed.
 */
package com.bralerix.news.layer;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bralerix.news.web.CustomViewManager;
import com.bralerix.news.widget.LandscapeFrameLayout;

public class FullscreenVideoLayer extends NewsLayer {

    private View customView;
    private VideoView videoView;
    private LandscapeFrameLayout container;
    private WebChromeClient.CustomViewCallback customViewCallback;

    private class VideoPlaybackListener implements MediaPlayer.OnErrorListener,
            MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            exitFullscreen();
        }

        /**
         * Returning false marks the error as unhandled, so MediaPlayer goes on to call the
         * completion listener, which also exits fullscreen.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }

    private void exitFullscreen() {
        // Cleared first so a running height animation stops touching the container; a second call
        // finds customView null and returns right after this.
        container = null;
        if (customView == null || customViewCallback == null) {
            return;
        }
        // The web client's callback is told the view is hidden only below KitKat, and any
        // exception it throws is swallowed so the rest of the cleanup still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable noop) {
            }
        }

        this.customViewCallback = null;
        this.customView.setKeepScreenOn(false);
        this.customView = null;
        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }
    }


    @Override
    public View createView() {
        CustomViewManager.Content content = (CustomViewManager.Content) newsModel.object;
        final View view = content.getView();
        final WebChromeClient.CustomViewCallback cb = content.getCallback();

        customView = view;
        container = new LandscapeFrameLayout(context);
        // -1 is MATCH_PARENT for width and height, for both the container and the custom view
        // inside it.
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        container.addView(view, new FrameLayout.LayoutParams(-1, -1));
        customView.setKeepScreenOn(true);
        if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild()
                instanceof VideoView) {
            videoView = (VideoView) (((FrameLayout) view).getFocusedChild());
            videoView.setOnErrorListener(new VideoPlaybackListener());
            videoView.setOnCompletionListener(new VideoPlaybackListener());
        }
        customViewCallback = cb;

        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return container;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.animateCollapse();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.exitFullscreen();
    }

    // Sets the container height from 1802 down to 1800 px over 300 ms.
    private void animateCollapse() {
        // The animated value falls from 1 to 0 and is doubled, then truncated, so the extra height
        // steps through 2, 1 and 0; a value of 0.7 gives 1, for a height of 1801. Updates stop
        // once exitFullscreen clears container.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                int newHeight = (int) (fraction * 2.0f);
                if (container != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container
                            .getLayoutParams();
                    if (lp != null) {
                        lp.height = newHeight + 1800;
                        container.requestLayout();
                    }
                }
            }
        });
        animator.start();
    }
}
