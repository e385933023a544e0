package com.bralerix.news.holder.video;

import android.media.MediaPlayer;

import com.bralerix.news.widget.videolist.TextureVideoView;

/**
 * Joins the download of a clip and its player to the list item: a downloaded file goes to the
 * item and the item's video view reports back through here when it is prepared and when its
 * first frame shows. A failed download or playback stops the item.
 */
public class VideoListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {

    private final VideoItemCallback callback;

    public VideoListener(VideoItemCallback callback) {
        this.callback = callback;
    }

    /** The clip is in the file at path. */
    public void onFileReady(String path) {
        TextureVideoView videoView = callback.getVideoView();
        if (videoView != null) {
            videoView.setListener(this);
        }
        callback.onStart(path);
    }

    public void onLoadFailed() {
        callback.onStop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        callback.onPrepared(mp);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            callback.onReady();
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onStop();
        return true;
    }
}
