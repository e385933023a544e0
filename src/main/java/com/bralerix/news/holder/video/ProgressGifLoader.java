package com.bralerix.news.holder.video;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bralerix.news.data.VideoListGlideModule;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;

/**
 * Receives a clip downloaded as a file and shows the download's progress on the item's circular
 * progress bar. setUrl says which download to follow; the file goes to the VideoListener.
 */
public class ProgressGifLoader extends SimpleTarget<File> implements VideoListGlideModule.ProgressCallback {

    /** Progress is shown in steps of this many percent. */
    private static final float GRANULARITY = 1f;

    private final VideoListener listener;
    private final CircularProgressBar progressBar;
    private String url;

    public ProgressGifLoader(VideoListener listener, CircularProgressBar progressBar) {
        this.listener = listener;
        this.progressBar = progressBar;
    }

    /** Follows the download of url from now on, and no longer the one before. */
    public void setUrl(String url) {
        if (this.url != null) {
            VideoListGlideModule.unregisterProgressListener(this.url);
        }
        this.url = url;
        if (url != null) {
            VideoListGlideModule.registerProgressListener(url, this);
        }
    }

    @Override
    public void onProgress(long bytesRead, long totalBytes) {
        if (progressBar == null || totalBytes <= 0) {
            return;
        }
        progressBar.setVisibility(bytesRead < totalBytes ? View.VISIBLE : View.GONE);
        progressBar.setProgress(100f * bytesRead / totalBytes);
    }

    @Override
    public float getGranularity() {
        return GRANULARITY;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        listener.onFileReady(resource.getAbsolutePath());
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (url != null) {
            VideoListGlideModule.unregisterProgressListener(url);
        }
        listener.onLoadFailed();
    }
}
