/*
 * Binds one NewsList.News entry into a news row: title, formatted creation time, source name, a
 * media badge and up to three preview images. Each view is null-checked, so one holder serves both
 * single-image and multi-image layouts. For each image, bind chooses between a plain Glide load,
 * an animated GIF load and a video placeholder, based on the item's media fields and on whether
 * NetworkUtils reports network type 1. The gifPlaying flag is cleared by bind and set by loadGif,
 * so the first tap on a GIF row starts the animation instead of opening the item.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.application.AppHelper;
import com.bralerix.model.app.NewsList;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.TimeFormatUtils;
import com.bralerix.widget.VideoPlayer;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class NewsHolder extends RecyclerView.ViewHolder {

    public ImageView mainImage;
    public VideoPlayer videoPlayer;
    /**
     * Three slots for preview images. Slot 0 is the single-image view, or the first multi-image
     * view when the layout has no single image; any slot may be null.
     */
    public ImageView[] imageViews;
    public AppCompatTextView titleText;
    public AppCompatTextView timeText;
    public AppCompatTextView sourceText;

    private OnNewsClickListener listener;
    /**
     * True once loadGif has started an animated .gif load for the current binding; the click
     * handler reads it to decide between playing and opening.
     */
    private boolean gifPlaying;
    private int imageHeight;
    private boolean pendingFlag;

    public interface OnNewsClickListener {
        public void onNewsClick(View view, NewsList.News news);
    }

    public NewsHolder(View view) {
        super(view);
        titleText = (AppCompatTextView) view.findViewById(R.id.news_title);
        sourceText = (AppCompatTextView) view.findViewById(R.id.news_source);
        timeText = (AppCompatTextView) view.findViewById(R.id.news_time);
        mainImage = (ImageView) view.findViewById(R.id.news_media_icon);
        videoPlayer = (VideoPlayer) view.findViewById(R.id.news_video_player);

        imageViews = new ImageView[3];
        imageViews[0] = (ImageView) view.findViewById(R.id.news_single_img);
        // A multi-image layout has no news_single_img, so slot 0 falls back to its first image
        // view.
        if (imageViews[0] == null) {
            imageViews[0] = (ImageView) view.findViewById(R.id.news_multi_img_0);
        }
        imageViews[1] = (ImageView) view.findViewById(R.id.news_multi_img_1);
        imageViews[2] = (ImageView) view.findViewById(R.id.news_multi_img_2);
        gifPlaying = false;
        pendingFlag = false;

        imageHeight = titleText.getResources().getDimensionPixelOffset(R.dimen.news_image_height);
    }

    private void loadImage(NewsList.Images image, ImageView imageView) {
        // A missing view or a null URL leaves the slot unchanged.
        if (imageView == null || image.url == null) {
            return;
        }

        // RESULT caches the decoded, transformed image, and the placeholder color shows both while
        // loading and on error.
        Glide.with(imageView.getContext())
                .load(image.url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.color.image_place_holder)
                .placeholder(R.color.image_place_holder)
                .into(imageView);
    }

    private void loadGif(NewsList.News news, final ImageView imageView) {
        // Guards the same conditions as hasGif plus a null view, so callers may pass any slot.
        if (news.gif == null || TextUtils.isEmpty(news.gif.url) || imageView == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);

        String gifUrl = news.gif.url;
        // Only URLs ending in .gif are played as animations. Any other URL, for example one ending
        // in .mp4, shows the item's first image (cached at source) or just the placeholder color
        // when there are no images, and gifPlaying stays false.
        if (!news.gif.url.endsWith(".gif")) {
            if (news.images != null && news.images.size() > 0) {
                NewsList.Images images = news.images.get(0);
                Glide.with(AppHelper.getContext())
                        .load(images.url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.color.image_place_holder)
                        .placeholder(R.color.image_place_holder)
                        .into(imageView);
            } else {
                imageView.setBackgroundResource(R.color.image_place_holder);
            }
        } else {
            // The media badge is hidden once the animation takes the place of the static preview.
            if (mainImage != null) {
                mainImage.setVisibility(View.GONE);
            }

            // The flag is set before the load starts, so a tap while the GIF is loading goes to
            // the listener instead of starting the load again.
            gifPlaying = true;
            Glide.with(AppHelper.getContext())
                    .load(gifUrl)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.color.image_place_holder)
                    .placeholder(R.color.image_place_holder)
                    .into(imageView);
        }
    }

    private void showVideo(NewsList.News news, VideoPlayer videoPlayer, ImageView placeholder) {
        // All four inputs are required; if any is missing the views are left as they are.
        if (news.video == null || TextUtils.isEmpty(news.video.url) || videoPlayer == null || placeholder == null) {
            return;
        }

        // Only the placeholder image is shown and the player stays hidden; the caller then loads
        // the still image into the placeholder.
        placeholder.setVisibility(View.VISIBLE);
        videoPlayer.setVisibility(View.GONE);
    }

    private boolean isWifiConnected() {
        // Compares the result of NetworkUtils.getNetworkType, read through the application
        // context, with 1.
        return NetworkUtils.getNetworkType(AppHelper.getContext()) == 1;
    }

    private boolean hasGif(NewsList.News news) {
        return news != null && news.gif != null && !TextUtils.isEmpty(news.gif.url);
    }

    private boolean isAutoPlayVideo(NewsList.News news) {
        // A video counts as auto-play only when it has a non-empty URL and its autoPlay field
        // equals 1.
        return news != null && news.video != null && !TextUtils.isEmpty(news.video.url) && news.video.autoPlay == 1;
    }

    public void bind(final NewsList.News news) {
        // cancel play gif
        gifPlaying = false;
        final Context context = itemView.getContext();

        if (titleText != null) {
            String title = news.title;
            titleText.setText(title);
        }

        if (timeText != null) {
            long time = news.createTime;
            timeText.setText(TimeFormatUtils.formatTime(context, time));
        }

        if (sourceText != null) {
            sourceText.setText(news.sourceName);
        }

        // The player is hidden on every bind, and showVideo keeps it hidden.
        if (videoPlayer != null) {
            videoPlayer.setVisibility(View.GONE);
        }

        if (news.images != null) {

            // Iterates a new ArrayList filled from news.images, so the news object's own list is
            // not touched here.
            List<NewsList.Images> imageList = new ArrayList<>();
            imageList.addAll(news.images);

            if (mainImage != null) {
                // Video wins over gif for the badge, so an item with both shows the video icon; an
                // item with neither hides the badge.
                if (news.video != null) {
                    mainImage.setVisibility(View.VISIBLE);
                    mainImage.setImageResource(R.drawable.ic_news_video);
                } else if (news.gif != null) {
                    mainImage.setVisibility(View.VISIBLE);
                    mainImage.setImageResource(R.drawable.ic_news_gif);
                } else {
                    mainImage.setVisibility(View.GONE);
                }
            }

            if (imageList.size() != 0) {
                int size = imageList.size();
                // At most three images are shown, one per slot. For example, five images fill
                // slots 0 to 2 and the rest are ignored, while two images fill slots 0 and 1.
                for (int index = 0; index < size && index < 3; index++) {
                    NewsList.Images image = imageList.get(index);
                    // The loop stops at the first null slot, null image or empty URL, so later
                    // images are not bound even if they are valid.
                    if (imageViews[index] == null || image == null || TextUtils.isEmpty(image.url)) {
                        break;
                    }
                    imageViews[index].setVisibility(View.VISIBLE);

                    // The GIF test comes first, so an item with a GIF never takes the video
                    // branch. Each slot on this path loads the item's GIF URL rather than its own
                    // image.
                    if (hasGif(news) && isWifiConnected()) {
                        loadGif(news, imageViews[index]);
                    } else if (isAutoPlayVideo(news) && isWifiConnected()) {
                        showVideo(news, videoPlayer, imageViews[index]);
                        loadImage(image, imageViews[index]);
                    } else {
                        loadImage(image, imageViews[index]);
                    }
                }
            }
        }

        // The click handler is replaced on every bind and captures this news item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap does nothing, not even start the GIF.
                if (listener == null) {
                    return;
                }
                // The first tap on a row with an unplayed .gif URL animates slot 0. Once
                // gifPlaying is true, or for a URL that does not end in .gif, taps go to the
                // listener.
                if (hasGif(news) && !gifPlaying && imageViews[0] != null && news.gif.url.endsWith(".gif")) {
                    loadGif(news, imageViews[0]);
                } else {
                    listener.onNewsClick(itemView, news);
                }
            }
        });
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }
}
