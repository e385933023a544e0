/*
 * Shows a news entry whose GIF is delivered as a video file inside a list cell, with a preview
 * image, a media icon, a circular progress bar and a TextureVideoView. Glide fetches the file into
 * ProgressGifLoader, and VideoListener is built around this item. The VideoItemCallback methods
 * (onStart, onReady, onPrepared) and onShow all end in tryPlay, so whichever of them arrives last
 * starts playback. onHide, onStop, onResume and onRecycle end in stopPlayback, which restores the
 * preview and reports how long the GIF played. bindNews registers the item with NewsPagerStats and
 * ExposureTracker2, and onRecycle unregisters it.
 */
package com.bralerix.news.holder;

import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.data.VideoListGlideModule;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.news.holder.video.ProgressGifLoader;
import com.bralerix.news.holder.video.VideoItemCallback;
import com.bralerix.news.holder.video.VideoListener;
import com.bralerix.news.manager.NewsPagerStats;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.news.track.exposure.ExposureTracker2;
import com.bralerix.news.widget.videolist.TextureVideoView;
import com.bralerix.util.NetworkUtils;
import com.bralerix.widget.RatioFrameLayout;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;

public class GifVideoItem extends NewsItemBase implements ViewPropertyAnimatorListener, VideoItemCallback,
        NewsPagerStats.PlaybackListener, NewsPagerStats.VisibilityListener, ExposureTracker2.ExposureListener {

    private ImageView previewImage;
    private ImageView mediaIcon;
    private TextureVideoView videoView;
    private RatioFrameLayout ratioLayout;
    private CircularProgressBar progressBar;
    private String videoPath;
    private VideoListener listener;
    private ProgressGifLoader loader;

    private int playState = 0; // 0 not yet, 1: play, 2: stop
    /**
     * True from the first markPlayStart until reportPlay runs; it keeps repeated starts from
     * moving startTime.
     */
    private boolean timing = false;
    /**
     * Wall-clock time in ms when timing began; 0 means no start is pending to report.
     */
    private long startTime = 0;

    /**
     * The listener is this item, so onAnimationEnd sets the faded view to GONE and hides the
     * progress bar once the 500 ms fade finishes.
     */
    private void fadeOut(View view) {
        ViewCompat.animate(view).setListener(this).alpha(0).setDuration(500);
    }

    private void cancelAnimation(View view) {
        ViewCompat.animate(view).cancel();
    }


    /**
     * Clears state carried over from a recycled cell. A null videoPath makes tryPlay do nothing
     * until the new file's path arrives through onStart, and the old click listener is dropped
     * before bindNews decides whether to set a new one.
     */
    private void resetGif(final NewsList.News news) {
        model.isPlaying = false;
        videoPath = null;
        mediaIcon.setVisibility(View.VISIBLE);
        mediaIcon.setOnClickListener(null);
        loader.setUrl(news.gif.url);
        cancelAnimation(previewImage);
    }

    /**
     * Loads the raw source bytes as a File through the OkHttp loader factory and caches them on
     * disk. The loader target drives the progress bar and hands the path back through the
     * listener.
     */
    private void downloadGif(final NewsList.News news) {
        Glide.with(videoView.getContext())
                .using(VideoListGlideModule.getOkHttpLoaderFactory(), InputStream.class)
                .load(new GlideUrl(news.gif.url))
                .as(File.class)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loader);
    }

    /**
     * The icon is hidden 100 ms later, and only if it is currently visible.
     */
    private void hideIcon() {
        if (mediaIcon.getVisibility() == View.VISIBLE) {
            mediaIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaIcon.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    /**
     * Needs all three: the cell is shown (playState 1), nothing is playing, and a file path is
     * known. For example, if onShow arrives before the download finishes, the path is empty and
     * nothing starts; the later onStart sets the path and this call then plays. The isPlaying
     * check stops repeated onReady or onPrepared calls from restarting playback.
     */
    private void tryPlay() {
        if (playState == 1 && !model.isPlaying && !TextUtils.isEmpty(videoPath)) {
            videoView.prepare();
            videoView.start();
            videoView.setAlpha(1f);
            videoView.setVisibility(View.VISIBLE);
            model.isPlaying = true;
            hideIcon();
            // Any running animation on the preview is cancelled before the new fade starts, so the
            // two do not run against each other.
            cancelAnimation(previewImage);
            fadeOut(previewImage);
            markPlayStart();
        }
    }

    /**
     * Brings the preview back at full opacity and visible, because fadeOut may have left it at
     * alpha 0 and GONE. A repeated call reports nothing because timing is already false.
     */
    private void stopPlayback() {
        model.isPlaying = false;
        videoView.stop();
        cancelAnimation(previewImage);
        previewImage.setAlpha(1f);
        previewImage.setVisibility(View.VISIBLE);
        mediaIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reportPlay();
    }

    private void markPlayStart() {
        if (!timing) {
            timing = true;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends events only for a play that lasted more than 1000 ms. For example, a start at t and a
     * stop at t+800 clears timing and sends no event; startTime is overwritten by the next
     * markPlayStart.
     */
    private void reportPlay() {
        if (timing) {
            timing = false;
            if (startTime != 0 && System.currentTimeMillis() - startTime > 1000) {
                if (model.data instanceof NewsList.News) {
                    // The event names depend on isInApp. Each branch sends a plain event and then
                    // a second event built with true and an _rt name that carries the realtime
                    // extra. If the extra fails with a JSONException, that event is still sent,
                    // just without the extra.
                    if (!model.isInApp) {
                        NewsEvent e = new NewsEvent("openPlatform_active", "play", "click");
                        e.setPageId(model.pagerModel.pagerId);
                        e.put("position", String.valueOf(model.position));
                        e.put("mediaType", "gif");
                        e.put("newsId", String.valueOf(model.data.id));
                        NewsEvent.send(e);
                        e = new NewsEvent(true, "openPlatform_active_rt", "play", "click");
                        e.setPageId(model.pagerModel.pagerId);
                        e.put("position", String.valueOf(model.position));
                        try {
                            e.setExtra(TopbuzzSeed.getNewsRealtimeExtra(model.data));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        e.send();
                    } else {
                        NewsEvent e = new NewsEvent("layout_app_news", "item_play", "click");
                        e.setPageId(model.pagerModel.pagerId);
                        e.put("position", String.valueOf(model.position));
                        e.put("mediaType", "gif");
                        NewsEvent.send(e);
                        e = new NewsEvent(true, "layout_app_news_rt", "item_play", "click");
                        e.setPageId(model.pagerModel.pagerId);
                        e.put("position", String.valueOf(model.position));
                        try {
                            e.setExtra(TopbuzzSeed.getNewsRealtimeExtra(model.data));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        e.send();
                    }
                }
                startTime = 0;
            }
        }
    }

    @Override
    public String getPagerName() {
        return model.pagerModel.pagerName;
    }

    /**
     * playState 1 lets tryPlay start. If the file is already downloaded, the icon is hidden at
     * once.
     */
    @Override
    public void onShow(int visibleArea, View view) {
        playState = 1;
        if (!TextUtils.isEmpty(videoPath)) {
            hideIcon();
        }
        tryPlay();
    }

    @Override
    protected void bindNews(final NewsList.News news) {
        super.bindNews(news);
        // Registration comes before the gif check, so entries without a gif are also registered;
        // onRecycle removes all three registrations.
        NewsPagerStats.getInstance().register(model.isInApp, (NewsPagerStats.PlaybackListener)this);
        NewsPagerStats.getInstance().register(model.isInApp, (NewsPagerStats.VisibilityListener)this);
        ExposureTracker2.getInstance().register(model.isInApp, this);

        if (news == null || news.gif == null || TextUtils.isEmpty(news.gif.url)) {
            return;
        }
        ratioLayout = (RatioFrameLayout) viewQuery.find(R.id.rfl_mp4).getView();
        previewImage = viewQuery.find(R.id.news_mp4_preview).getImageView();
        videoView = (TextureVideoView) viewQuery.find(R.id.news_mp4).getView();
        progressBar = (CircularProgressBar) viewQuery.find(R.id.progress_bar).getView();
        listener = new VideoListener(this);
        loader = new ProgressGifLoader(listener,
                progressBar);
        mediaIcon = viewQuery.find(R.id.news_media_icon).getImageView();
        mediaIcon.setImageResource(R.drawable.ic_gif_player);
        // The frame matches the GIF's aspect ratio: a 320x240 GIF gives 1.333.
        ratioLayout.setRatio(1f * news.gif.width / news.gif.height);

        if (news.images != null && news.images.size() > 0 && !TextUtils.isEmpty(news.images.get(0).url)) {
            Glide.with(previewImage.getContext()).load(news.images.get(0).url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.color.image_place_holder)
                    .placeholder(R.color.image_place_holder)
                    .into(previewImage);
        }

        resetGif(news);
        // When the network type is 1, the download starts at once. Otherwise it waits for a tap on
        // the media icon.
        if (NetworkUtils.getNetworkType(viewQuery.getContext()) == 1) {
            downloadGif(news);
        } else {
            mediaIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadGif(news);
                }
            });
        }
    }

    /**
     * Receives the downloaded file's path; setting it makes the tryPlay condition on the path
     * true.
     */
    @Override
    public void onStart(String path) {
        videoPath = path;
        videoView.setVideoPath(path);
        tryPlay();
    }

    @Override
    public void onReady() {
        tryPlay();
    }

    @Override
    public void onHide(int oldState, View view) {
        // playState 2 keeps later callbacks from restarting playback until onShow sets it back to
        // 1.
        playState = 2;
        stopPlayback();
    }

    @Override
    public void onStop() {
        stopPlayback();
    }

    @Override
    public TextureVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onPause() {
        tryPlay();
    }

    @Override
    public void onResume() {
        stopPlayback();
    }

    @Override
    public View getItemView() {
        return viewQuery.getRootView();
    }



    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        // View gone after animation
        view.setVisibility(View.GONE);
        // The progress bar goes with the preview here, because the fade only starts once playback
        // has begun.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(View view) {

    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        NewsPagerStats.getInstance().unregister(model.isInApp, (NewsPagerStats.PlaybackListener) this);
        NewsPagerStats.getInstance().unregister(model.isInApp, (NewsPagerStats.VisibilityListener) this);
        ExposureTracker2.getInstance().unregister(model.isInApp, this);
        // stopPlayback also sends any pending play report before the cell is reused.
        stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        tryPlay();
    }
}
