/*
 * Shows the stickers of one group in a four-column grid and shares a tapped sticker.
 * setSticker2Group copies the group's list into the adapter, which loads each image through Glide
 * and routes a tap back to shareSticker. shareSticker downloads the image into the share cache
 * under a name built from its URL, shares the file once the download completes, and logs the tap
 * at once. Image requests pause while the grid scrolls and resume when it comes to rest.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.gif.GifDownloader;
import com.bralerix.inputmethod.keyboard.gif.GifManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.Sticker2;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.bumptech.glide.Glide;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the sticker board: the stickers of one group in a grid. A tap downloads the sticker
 * into the share cache and shares it to the app being typed in.
 */
public class StickerContentView extends SearchBaseView {
    private static final int SPAN_COUNT = 4;

    private StickerGroup group;
    private StickerTracker.TrackCallback trackCallback;

    public StickerContentView(Context context) {
        super(context);
    }

    public void setOnTrackCallback(StickerTracker.TrackCallback callback) {
        this.trackCallback = callback;
    }

    public void setSticker2Group(StickerGroup group) {
        // The adapter keeps its own copy of the list; a null group clears the grid, and later
        // changes to the group's list do not show until this is called again.
        this.group = group;
        ((StickerAdapter) getAdapter()).setStickers(group == null ? null : group.stickers);
    }

    @Override
    public void showContent() {
        super.showContent();
        // With stickers the grid alone is shown; with none the base class's state stays, which
        // leads to onEmptyState.
        if (getAdapter().getItemCount() > 0) {
            showRecyclerOnly();
        }
    }

    public void onShown() {
        if (trackCallback != null) {
            // Reports the group as seen under the same layout name the logging uses; nothing is
            // reported until a callback is set.
            trackCallback.onGroupShown(this, group, "keyboard_sticker2", "group");
        }
    }

    /**
     * Image loads wait while the grid is flung and resume once it settles.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any state but idle (dragging or settling) pauses the loads of this context, and only
        // reaching idle resumes them.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Glide.with(getContext()).resumeRequests();
        } else {
            Glide.with(getContext()).pauseRequests();
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, SPAN_COUNT);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new StickerAdapter(this);
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker2";
    }

    /**
     * Reached only when the group holds no sticker.
     */
    @Override
    protected void onEmptyState() {
        showEmpty();
    }

    private void shareSticker(final Sticker2 sticker) {
        final Context context = getContext();
        final String packageName = MessageShareActivity.getSharePackageName(context);
        String cachePath = FileUtils2.getShareCacheDir(context);
        // Without a cache directory or an image the tap does nothing, not even the logging below.
        if (cachePath == null || sticker.image == null) {
            return;
        }
        FileUtils2.prepareDir(new File(cachePath));
        final String url = sticker.image.url;
        // The same URL always gives the same file name, e.g. a URL ending in cat.gif becomes the
        // URL's hash, a dash and cat.gif.
        final String path = new File(cachePath, HashUtils.hash(url) + "-" + Uri.parse(url).getLastPathSegment()).getAbsolutePath();
        // The download runs apart from this call; only onComplete acts, so a failed download
        // shares nothing and this method still returns at once.
        GifDownloader.download(context, url, path, new GifDownloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                GifManager.shareImage(context, path, packageName, url, url, false);
            }

            @Override
            public void onFailed() {
            }
        });
        // The click is logged when the download starts, whatever its outcome; a view with no group
        // logs an empty group id.
        Analytics.Params params = Analytics.newParams();
        params.putParam("group_id", group == null ? "" : group.key);
        params.putParam("sticker_id", sticker.key);
        TraceLogger.logEventWithParams(context, "keyboard_sticker2", "sticker", "click", params);
    }

    private static class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Refreshable {
        private final StickerContentView owner;
        private final List<Sticker2> stickers = new ArrayList<>();

        StickerAdapter(StickerContentView owner) {
            this.owner = owner;
        }

        void setStickers(List<Sticker2> items) {
            stickers.clear();
            if (items != null) {
                stickers.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public void refresh() {
            // Redraws every cell without changing the list, e.g. to reload images.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Cells are a quarter of the grid's width high, e.g. 1080 px wide gives 270 px cells;
            // before the grid is measured its width is 0 and cells wrap their content.
            int size = parent.getWidth() > 0 ? parent.getWidth() / SPAN_COUNT : ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Sticker2 sticker = stickers.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            // A sticker without an image starts no load, but its cell still shares on a tap.
            if (sticker.image != null) {
                Glide.with(imageView.getContext()).load(sticker.image.url)
                        .placeholder(R.drawable.keyboard_sticker_default)
                        .into(imageView);
            }
            // Each bind sets a new listener holding that position's sticker, so a recycled cell
            // shares the sticker it now shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.shareSticker(sticker);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }
}
