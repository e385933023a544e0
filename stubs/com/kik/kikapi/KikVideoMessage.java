// Stand-in for KikVideoMessage of the Kik API (com.kik.kikapi), not served here: a video by URL with
// its preview image and playback flags.
package com.kik.kikapi;

import android.content.Context;

public class KikVideoMessage extends KikMessage {

    private final String videoUrl;
    private final String previewUrl;
    private boolean autoplay;
    private boolean muted;
    private boolean loop;

    public KikVideoMessage(Context context, String videoUrl, String previewUrl) {
        super(context);
        this.videoUrl = videoUrl;
        this.previewUrl = previewUrl;
    }

    public void setShouldAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setShouldBeMuted(boolean muted) {
        this.muted = muted;
    }

    public void setShouldLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    String getShareText() {
        return videoUrl;
    }
}
