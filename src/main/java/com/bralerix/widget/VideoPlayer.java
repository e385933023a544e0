/*
 * Wraps ScalableVideoView so that playback calls and listener setters do nothing while the
 * inherited mMediaPlayer is null, and releases the player when the surface texture is destroyed.
 * After that release, each guarded call is a no-op until a player exists again, and isPlaying
 * reports false.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.yqritc.scalablevideoview.ScalableVideoView;

public class VideoPlayer extends ScalableVideoView {
    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareAsync(MediaPlayer.OnPreparedListener listener) throws IllegalStateException {
        // Skipped when there is no player, so calls made before setup or after release never reach
        // a null player.
        if (mMediaPlayer != null) {
            super.prepareAsync(listener);
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && super.isPlaying();
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            super.start();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            super.pause();
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            super.stop();
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // If no player exists the listener is dropped, not stored, and must be set again once a
        // new player is created.
        if (mMediaPlayer != null) {
            super.setOnCompletionListener(listener);
        }
    }

    /**
     * Returns null after the surface has been destroyed.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (mMediaPlayer != null) {
            super.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        if (mMediaPlayer != null) {
            super.setOnInfoListener(listener);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Nulling the field after release is what turns the guarded calls above into no-ops.
        if (null != mMediaPlayer){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The superclass result still decides whether the texture gets released.
        return super.onSurfaceTextureDestroyed(surfaceTexture);
    }

}
