/*
 * A muted, looping MediaPlayer is steered by four fields: player is non-null from prepare until
 * stop, prepared marks that its async preparation has finished, startWanted records a start asked
 * for before that, and surface holds the Surface made from the texture. The surface and the player
 * can arrive in either order, and whichever comes second attaches the surface to the player. Every
 * failure, the texture's destruction and the detach from the window all end in stop, so a later
 * prepare builds a fresh player.
 */
package com.bralerix.news.widget.videolist;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a local clip, looped and without sound, on a TextureView, so it scrolls with the list.
 * setVideoPath names the file, prepare readies a player for it, start plays as soon as the player
 * is prepared, stop releases the player. The listener hears when the player is prepared, shows
 * its first frame or fails.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private String path;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean startWanted;
    private Object listener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * The listener may implement MediaPlayer.OnPreparedListener, OnInfoListener and
     * OnErrorListener; it gets the events of the interfaces it implements.
     */
    public void setListener(Object listener) {
        this.listener = listener;
    }

    /**
     * Stopping first releases any player for the old path, so the next prepare does not return
     * early on a non-null player.
     */
    public void setVideoPath(String path) {
        stop();
        this.path = path;
    }

    /**
     * Does nothing while a player exists or no path is set, so a second call before stop keeps the
     * first player.
     */
    public void prepare() {
        if (player != null || path == null) {
            return;
        }
        // Reset so that start waits for this player's onPrepared.
        prepared = false;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setLooping(true);
        mp.setVolume(0f, 0f);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer preparedPlayer) {
                // Callbacks from any player that is no longer the current one are dropped, so a
                // replaced player cannot mark the new one prepared or start it.
                if (preparedPlayer != player) {
                    return;
                }
                prepared = true;
                // A start called before preparation finished is carried out here.
                if (startWanted) {
                    preparedPlayer.start();
                }
                if (listener instanceof MediaPlayer.OnPreparedListener) {
                    ((MediaPlayer.OnPreparedListener) listener).onPrepared(preparedPlayer);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer infoPlayer, int what, int extra) {
                // With no info listener this returns false, meaning the event was not handled.
                return listener instanceof MediaPlayer.OnInfoListener
                        && ((MediaPlayer.OnInfoListener) listener).onInfo(infoPlayer, what, extra);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer errorPlayer, int what, int extra) {
                // The failing player is released at once, so isPlaying reads false and prepare may
                // build a new one.
                stop();
                return listener instanceof MediaPlayer.OnErrorListener
                        && ((MediaPlayer.OnErrorListener) listener).onError(errorPlayer, what, extra);
            }
        });
        try {
            mp.setDataSource(path);
            // When the texture is not available yet, onSurfaceTextureAvailable attaches the
            // surface later.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            stop();
            // Posted, so the listener hears of it after the caller's start, as of the player's own.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener instanceof MediaPlayer.OnErrorListener) {
                        ((MediaPlayer.OnErrorListener) listener).onError(mp,
                                MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
        }
    }

    public void start() {
        startWanted = true;
        // Before preparation this only records the wish, and onPrepared then starts the player.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Also clears startWanted, so a start asked for earlier is forgotten. With no player it only
     * resets the flags.
     */
    public void stop() {
        startWanted = false;
        prepared = false;
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            mp.release();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the texture itself. The player and surface
        // are let go first, so nothing draws into it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window releases the player, so prepare is needed again before it can play.
        stop();
        super.onDetachedFromWindow();
    }
}
