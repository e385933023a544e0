/*
 * Shows Giphy GIFs in a RecyclerView grid and shares the one the user taps. search sends a
 * trending request for an empty query, or a search request otherwise. A newer response replaces
 * gifResult and refreshes the grid, and the ErrorView shows network errors or an empty result.
 * Binding loads each GIF's fixed-height downsampled URL through Glide. A tap downloads that file
 * to the GIF cache directory and hands it to GifManager for sharing. searchSeq ties each callback
 * to the search that started it, so only the latest request updates the grid.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.gif.GifDownloader;
import com.bralerix.inputmethod.keyboard.gif.GifManager;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.keyboard.GiphyGifList;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class GiphyGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Stays null until a response arrives or after a network error, and getItemCount then returns
     * 0.
     */
    private GiphyGifList gifResult;

    /**
     * Raised on each search; callbacks compare their captured value against it and discard
     * themselves when stale.
     */
    private int searchSeq;

    public GiphyGridAdapter(Context context){
        this.context = context;
    }

    /**
     * Returns null for an index past the end of the list, and onBindViewHolder then leaves that
     * cell unbound.
     */
    private String getUrlAt(int index){
        if (index >= gifResult.gifList.size())
            return null;
        return gifResult.gifList.get(index).images.fixedHeightDownsampled.url;
    }

    private void shareGif(final String url){
        // The target package is resolved before the download starts. The share is skipped silently
        // when no cache directory is available.
        final String packageName = MessageShareActivity.getSharePackageName(context);
        final String downloadPath = FileUtils2.getGifCacheDir(context);
        if (downloadPath == null)
            return;
        final Uri uri = Uri.parse(url);
        final String filename = uri.getLastPathSegment();
        // The file name joins a hash of the full URL with its last path segment, so two URLs
        // ending in the same name, such as "200_d.gif", get different files.
        final String pictureFile = new File(downloadPath, HashUtils.hash(url) + "-" + filename).getAbsolutePath();
        GifDownloader.download(context, url, pictureFile, new GifDownloader.DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                // Sharing happens only after the download completes; start and failure are
                // ignored.
                GifManager.share(context, pictureFile, packageName, url, url, false);
            }

            @Override
            public void onFailed() {

            }
        });
        // The click is logged even when the cache directory exists but the download later fails.
        final Analytics.Params params = Analytics.newParams();
        params.putParam("url", url);
        TraceLogger.logEvent(context, "layout_sticker2_giphy_search", "gif_share", "click", params);
    }

    public void search(String query, final ErrorView errorView){
        // The sequence is captured before the request, and any earlier error is hidden straight
        // away.
        final int seq = ++searchSeq;
        errorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(query)) {
            // A null or empty query asks for 40 trending items with the "pg-13" rating. This
            // branch logs no analytics event.
            RequestManager.getInstance().getGiphyApi().trending("YOUR_GIPHY_API_KEY", 40, "pg-13").enqueue(new RequestManager.ResponseCallback<GiphyGifList>() {
                @Override
                public void onNetworkError(IOException ex) {
                    if (seq != searchSeq)
                        return;
                    // A network error empties the grid and shows the network error view.
                    gifResult = null;
                    notifyDataSetChanged();
                    errorView.setVisibility(View.VISIBLE);
                    errorView.showNetworkError(null);
                }

                @Override
                public void onSuccess(retrofit2.Response<GiphyGifList> call, GiphyGifList response) {
                    if (seq != searchSeq)
                        return;
                    if (response != null) {
                        gifResult = response;
                        notifyDataSetChanged();
                    } else {
                        // A null body keeps the previous grid and shows no error, unlike the
                        // search branch.
                        RequestManager.removeCache(RequestManager.getInstance().createGiphyClient(), call.raw().request());
                    }
                }
            });
        }else {
            // Asks for 40 results from offset 0, with the same rating and the device's language
            // code.
            RequestManager.getInstance().getGiphyApi().search("YOUR_GIPHY_API_KEY", query, 40, 0, "pg-13", Locale.getDefault().getLanguage()).enqueue(new RequestManager.ResponseCallback<GiphyGifList>() {
                @Override
                public void onNetworkError(IOException ex) {
                    if (seq != searchSeq)
                        return;
                    gifResult = null;
                    notifyDataSetChanged();
                    errorView.setVisibility(View.VISIBLE);
                    errorView.showNetworkError(null);
                }

                @Override
                public void onSuccess(retrofit2.Response<GiphyGifList> call, GiphyGifList response) {
                    if (seq != searchSeq)
                        return;
                    // Assigned even when null, so a failed body also empties the grid. The
                    // no-result text appears for a null body or an empty list, but not when
                    // gifList itself is null.
                    gifResult = response;
                    notifyDataSetChanged();
                    if (response != null) {
                        if (gifResult.gifList != null && gifResult.gifList.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.showText(R.string.gif_search_no_result);
                        }
                    } else {
                        RequestManager.removeCache(RequestManager.getInstance().createGiphyClient(), call.raw().request());
                        errorView.setVisibility(View.VISIBLE);
                        errorView.showText(R.string.gif_search_no_result);
                    }
                }
            });
            final Analytics.Params params = Analytics.newParams();
            params.putParam("search", query);
            TraceLogger.logEvent(context, "layout_sticker2_giphy_search", "search", "input", params);
        }
    }

    @Override
    public int getItemCount() {
        return gifResult != null && gifResult.gifList != null ? gifResult.gifList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof GifViewHolder){
            final String url = getUrlAt(i);
            if (url == null)
                return;
            ImageView imageView = ((GifViewHolder) viewHolder).imageView;
            int id = imageView.getId();
            // The URL is stored as a tag keyed by the view's id, so the single click listener
            // reads whatever URL the recycled view was bound to last.
            imageView.setTag(id, url);
            // Each view gets its listener only once; later binds just update the tag.
            if (!imageView.hasOnClickListeners()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id_ = view.getId();
                        String url = (String) view.getTag(id_);
                        shareGif(url);
                    }
                });
            }
            imageView.layout(0, 0, 0, 0);
            // The same tinted default sticker is used while loading and on error.
            final Drawable placeholder = BitmapUtils.getTintedDrawable(context, R.drawable.keyboard_sticker_default, ContextCompat.getColor(context, R.color.text_color_secondary));
            Glide
                    .with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(placeholder)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView)
            ;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        return new GifViewHolder(inflater.inflate(R.layout.giphy_result_grid_item, parent, false));
    }

    private static class GifViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;

        public GifViewHolder(View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.image_view);
        }
    }
}
