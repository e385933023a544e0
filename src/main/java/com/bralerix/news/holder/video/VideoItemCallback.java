package com.bralerix.news.holder.video;

import android.media.MediaPlayer;

import com.bralerix.news.widget.videolist.TextureVideoView;

/**
 * A list item that plays a downloaded clip in its TextureVideoView. onStart hands it the file,
 * onPrepared and onReady tell it the player can play and shows its first frame, onStop that the
 * clip can't be played.
 */
public interface VideoItemCallback extends MediaPlayer.OnPreparedListener {
    TextureVideoView getVideoView();

    void onStart(String path);

    void onReady();

    void onStop();
}
