/*
 * Shows a two-column grid of GIFs inside the keyboard, taken from a remote query or, for the query
 * "recent", from locally stored gifs. showContent picks the source; search enqueues a Retrofit
 * call whose GifQueryCallback hands the resource list to showResults, which fills the GifAdapter
 * and logs a result event. The adapter binds each cell through GifItemViewHolder, which loads
 * images with Glide only while scrolling is idle and reports per-gif load states back to the
 * adapter. reset copies those states and the first-load time into the tracker, then cancels the
 * call and clears the adapter, so the stats must be read before the clear.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import retrofit2.Call;
import retrofit2.Response;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.SearchBaseView;
import com.bralerix.inputmethod.keyboard.gif.GifManager;
import com.bralerix.inputmethod.keyboard.gif.LoadingIndicator;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.request.RequestManager;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifPanelView extends SearchBaseView {
    /**
     * Search term that drives the panel: empty shows the error view, "recent" reads local gifs,
     * and anything else goes to the API.
     */
    private String query;
    /**
     * Sent as the "from" analytics parameter whenever results are shown.
     */
    private String category = "gif_cg";
    /**
     * Passed to the query API and echoed in the search report.
     */
    private int shuffleMode = 0;

    private int side = 0;

    public GifPanelView(Context context, String query, int shuffleMode, String category) {
        super(context);

        this.category = category;
        this.shuffleMode = shuffleMode;
        this.query = query;
    }

    /**
     * The raw list holds either Gif or LocalGif items, and the adapter decides per item how to
     * bind it.
     */
    private void showResults(List data) {
        getRecyclerView().setVisibility(View.VISIBLE);
        // reset sets the RecyclerView's adapter to null, so it is attached again on the first
        // results after a reset.
        if (getRecyclerView().getAdapter() == null) {
            getRecyclerView().setAdapter(getAdapter());
        }

        setOnScrollListener(this);

        hideLoading();
        hideError();

        GifAdapter adapter = (GifAdapter) getAdapter();
        adapter.setItems(data);
        // The query becomes each holder's tag and is handed back on click through onGifClick.
        adapter.setTag(query);

        if (scrollToLast) {
            scrollToBottom();
        }

        final Analytics.Params params = Analytics.newParams();
        params.putParam("from", category);
        params.putParam("input", query);
        TraceLogger.logEventWithParams(getContext(), "keyboard_gif", "result_show", "item", params);
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    protected void onEmptyState() {
        if (!TextUtils.isEmpty(query)) {
            search(query);
        }
    }

    @Override
    public void scrollToBottom() {
        //do nothing
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new GifAdapter(context);
    }

    /**
     * Images load only while the grid is idle: when scrolling stops the flag turns true and the
     * whole data set is rebound, so cells skipped during a fling get their images; any other state
     * stops new loads.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (getAdapter() != null) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ((GifAdapter) getAdapter()).isIdle = true;
                getAdapter().notifyDataSetChanged();
            } else {
                ((GifAdapter) getAdapter()).isIdle = false;
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Two vertical spans to start with; setSpanCount can change this later.
        return new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
    }

    /**
     * The in-flight gif query, kept so a newer search or reset can cancel it.
     */
    private Call<ResultData<Gif.GifList>> request;

    protected void search(String q) {
        // An earlier request not yet cancelled is cancelled before it is replaced.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        // Locale string of the active keyboard subtype, lowercased before sending, e.g. "en_US"
        // becomes "en_us".
        String locale = SubtypeSwitcher.getInstance().getCurrentSubtype().getLocale();

        request = RequestManager.getInstance().getDefaultApi().queryGifs(
                q, locale.toLowerCase(), shuffleMode, "base", RequestManager.getFlag());
        // The callback keeps the query it was issued for, so a late reply can be matched against
        // the panel's current query.
        request.enqueue(new GifQueryCallback(q));
    }

    /**
     * Each callback is tied to one query and one start time. Error handlers show the error view
     * only if that query is non-empty and still equals the panel's query, so a reply for an older
     * search does not cover newer content.
     */
    class GifQueryCallback extends RequestManager.ResponseCallback<ResultData<Gif.GifList>> {
        private String query;
        private long startTime;

        public GifQueryCallback(String query) {
            this.query = query;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Duration is wall-clock milliseconds from callback construction, just before enqueue, to
         * the reply; e.g. start 1,000 and end 1,420 logs "420". errorCode is 0 on success, the
         * HTTP code for unauthorized and server errors, the client error's code, -1 for a network
         * failure and -2 for any other throwable.
         */
        private void reportQuery(int errorCode, String query, long startTime, String errorMsg) {
            Analytics.Params p = Analytics.newParams();
            long endTime = System.currentTimeMillis();

            p.putParam("interface", "queryGifByQueryWithShuffle");
            p.putParam("input", query);
            p.putParam("shuffle", String.valueOf(shuffleMode));
            p.putParam("duration", String.valueOf(endTime - startTime));
            p.putParam("errorCode", String.valueOf(errorCode));
            TraceLogger.logEventWithParams(AppHelper.getContext(), "keyboard_search", "result", "item", p);
        }

        @Override
        public void onUnauthorized(Response<ResultData<Gif.GifList>> response) {
            if (!TextUtils.isEmpty(query) && query.equals(GifPanelView.this.query)) {
                showError();
            }
            reportQuery(response.code(), query, startTime, "unauthenticated");
        }

        @Override
        public void onSuccess(Response<ResultData<Gif.GifList>> response, ResultData<Gif.GifList> result) {
            // Results show only for a non-null, non-empty resource list; a null result, null data
            // or zero items all fall to the empty view.
            if (result != null && result.data != null && result.data.resources != null
                    && result.data.resources.size() > 0) {
                showResults(result.data.resources);
            } else {
                showEmpty();
            }
            reportQuery(0, query, startTime, null);
        }

        @Override
        public void onClientError(Response<ResultData<Gif.GifList>> response, RequestManager.Error error, String msg) {
            if (!TextUtils.isEmpty(query) && query.equals(GifPanelView.this.query)) {
                showError();
            }
            reportQuery(error.errorCode, query, startTime, msg);
        }

        @Override
        public void onServerError(Response<ResultData<Gif.GifList>> response, String msg) {
            if (!TextUtils.isEmpty(query) && query.equals(GifPanelView.this.query)) {
                showError();
            }
            reportQuery(response.code(), query, startTime, msg);
        }

        @Override
        public void onNetworkError(IOException e) {

            if (!TextUtils.isEmpty(query) && query.equals(GifPanelView.this.query)) {
                showError();
            }

            reportQuery(-1, query, startTime, e.getMessage());
        }

        @Override
        public void onError(Throwable t) {
            if (!TextUtils.isEmpty(query) && query.equals(GifPanelView.this.query)) {
                showError();
            }
            reportQuery(-2, query, startTime, t.getMessage());
        }
    }

    /**
     * Chooses the source: an empty query shows the error view, "recent" shows locally saved gifs
     * or the empty view when there are none, and any other query starts a remote search after
     * recording the tag and a start time.
     */
    @Override
    public void showContent() {
        if (TextUtils.isEmpty(query)) {
            showError();
        } else {
            // The spinner is shown and the grid hidden until showResults makes the grid visible
            // again.
            showLoading();
            getRecyclerView().setVisibility(View.GONE);
            if (query.equals("recent")) {
                List<LocalGif> data = GifManager.getLocalGifs();
                if (data == null || data.size() == 0) {
                    showEmpty();
                } else {
                    showResults(data);
                }
            } else {
                tracker = new Analytics.Params();
                tracker.putParam("tag", query);
                // Same elapsed-realtime clock as the adapter's firstLoadTime, so reset can
                // subtract the two.
                loadStartTime = SystemClock.elapsedRealtime();
                search(query);
            }
        }
    }

    /**
     * Statistics are read before super.reset and refresh, because refresh wipes the load-state map
     * and the first-load time.
     */
    @Override
    public void reset() {
        if (tracker != null) {
            long firstTime = ((GifAdapter) getAdapter()).getFirstLoadTime();
            // Both times must be set; e.g. a search started at 10,000 ms whose first gif loaded at
            // 10,850 ms logs SessionTime_first_loaded "850".
            if (firstTime > 0 && loadStartTime > 0) {
                tracker.putParam("SessionTime_first_loaded", String.valueOf(firstTime - loadStartTime));
            }

            Map<Integer, Integer> loadStates = ((GifAdapter) getAdapter()).getLoadStates();
            if (loadStates != null && loadStates.size() > 0) {
                // The total counts every tracked gif, including ones still loading; e.g. states
                // {loaded, failed, loading} give load_count 3, success 1, failed 1.
                int total = loadStates.size();
                int success = 0;
                int failed = 0;
                for (int state : loadStates.values()) {
                    if (state == 2) {
                        success ++;
                    } else if (state == 3) {
                        failed ++;
                    }
                }

                tracker.putParam("load_count", String.valueOf(total))
                        .putParam("load_success_count", String.valueOf(success))
                        .putParam("load_failed_count", String.valueOf(failed));
            }
        }

        super.reset();
        // Cancels the outstanding query and drops the reference, so the next search starts with no
        // call to cancel.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        request = null;

        ((GifAdapter) getAdapter()).refresh();
        // Detached here; showResults attaches it again when new results arrive.
        getRecyclerView().setAdapter(null);

        clearMemory();
    }

    /**
     * Holds the mixed list of Gif and LocalGif items plus one trailing attribution cell, and
     * collects per-gif load states through LoadStateListener for reset's statistics. setItems and
     * refresh replace the contents under a lock, and isIdle, set by the panel's scroll handler, is
     * passed to each bind to decide whether images load.
     */
    private static class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements SearchBaseView.Refreshable, LoadStateListener {
        // load state per gif id: 1 loading, 2 loaded, 3 failed
        private Map<Integer, Integer> loadStates;
        /**
         * Elapsed-realtime ms when the first gif finished loading; 0 means none yet, and only the
         * first success after a refresh sets it.
         */
        private long firstLoadTime = 0;
        private final Object lock = new Object();
        private LayoutInflater inflater;
        private OnGifClickListener listener;
        private List<Object> items = new ArrayList<>();

        /**
         * Cell width in pixels, set through setSide; the cell height is width × 11 / 18.
         */
        private int imageSize = 120;
        public boolean isIdle = true;

        private String tag;

        public GifAdapter(Context context) {
            loadStates = new HashMap<>();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void refresh() {
            synchronized (lock) {
                firstLoadTime = 0;
                // A new map rather than clear, so a map already returned by getLoadStates keeps
                // its entries.
                loadStates = new HashMap<>();
                items.clear();
                notifyDataSetChanged();
            }
        }

        public void setImageSize(int size) {
            imageSize = size;
        }

        public void setListener(OnGifClickListener listener) {
            this.listener = listener;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Replaces the whole list; earlier items are dropped, not appended to.
         */
        public void setItems(List data) {
            synchronized (lock) {
                items.clear();
                items.addAll(data);
                notifyDataSetChanged();
            }
        }

        public long getFirstLoadTime() {
            return firstLoadTime;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public Map<Integer, Integer> getLoadStates() {
            return loadStates;
        }

        @Override
        public void markLoading(int id) {
            // A repeated id overwrites its earlier state, so each gif counts once in the totals.
            if (loadStates != null) {
                loadStates.put(id, 1);
            }
        }

        @Override
        public void markLoaded(int id) {
            if (firstLoadTime == 0) {
                firstLoadTime = SystemClock.elapsedRealtime();
            }

            if (loadStates != null) {
                loadStates.put(id, 2);
            }
        }

        @Override
        public void markFailed(int id) {
            if (loadStates != null) {
                loadStates.put(id, 3);
            }
        }

        // one extra footer item for the Giphy attribution
        @Override
        public int getItemCount() {
            // E.g. 5 items give 6 rows, the sixth being the footer; an empty list gives 0, so the
            // footer never shows alone.
            return this.items.size() > 0 ? this.items.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the index just past the last item is type 2; e.g. with 5 items position 5 is
            // the footer and positions 0 to 4 are type 1.
            return this.items.size() > 0 && position == items.size() ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GifItemViewHolder) {
                // E.g. imageSize 120 gives a 120 × 73 cell, since 120 × 11 / 18 = 73.3 is
                // truncated.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        imageSize, (int) (imageSize * 11.0f / 18.0f));

                holder.itemView.setLayoutParams(lp);
                GifItemViewHolder h = (GifItemViewHolder) holder;
                h.setTag(tag);
                Object item = getItem(position);
                if (item != null) {
                    // Gif items bind with the adapter as load listener; anything else is cast to
                    // LocalGif, so the list must hold only these two types.
                    if (item instanceof Gif) {
                        h.bindGif((Gif) item, isIdle, this);
                    } else {
                        h.bindLocal((LocalGif) item, isIdle);
                    }
                    h.setListener(listener);
                }
            } else if (holder instanceof GiphyHolder) {
                ((GiphyHolder) holder).bindSize(imageSize, (int) (imageSize * 11.0f / 18.0f));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType yields only 1 or 2, so this adapter never reaches the null branch.
            return viewType == 1
                    ? GifItemViewHolder.create(inflater, parent)
                    : (viewType == 2
                    ? GiphyHolder.createPlaceholder(parent.getContext())
                    : null);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the Glide request on the recycled view so an image still loading for its old
            // position does not land at its new one.
            if (holder instanceof GifItemViewHolder) {
                ((GifItemViewHolder) holder).releaseImage();
            }
        }
    }

    /**
     * Footer cell that shows the bundled Giphy icon asset at the same size as a gif cell.
     */
    private static class GiphyHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;

        GiphyHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView;
        }

        private static GiphyHolder createPlaceholder(Context context) {
            AppCompatImageView imageView = new AppCompatImageView(context);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            return new GiphyHolder(imageView);
        }

        void bindSize(int width, int height) {
            // The existing params object is resized in place, then the asset is loaded as a still
            // bitmap with no fade.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = width;
            lp.height = height;

            Glide.with(imageView.getContext())
                    .load("file:///android_asset/images/icon_giphy.webp")
                    .asBitmap()
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * One grid cell: binds a remote Gif or a LocalGif, shows a spinner while a remote gif loads,
     * and sends clicks with its adapter position to the OnGifClickListener. The three progress
     * methods let it serve as a LoadingIndicator.
     */
    public static class GifItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LoadingIndicator {
        public AppCompatImageView imageView;
        public ProgressBar progressBar;
        public View sourceBg;
        public AppCompatTextView sourceText;
        private OnGifClickListener listener;
        private Gif gif;
        private LocalGif localGif;
        private String tag;

        public GifItemViewHolder(View itemView) {
            super(itemView);
            sourceText = (AppCompatTextView) itemView.findViewById(R.id.source);
            sourceBg = itemView.findViewById(R.id.source_bg);

            imageView = (AppCompatImageView) itemView.findViewById(R.id.image_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pw_spinner);
        }

        public static GifItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.keyboard_gif_item, parent, false);
            return new GifItemViewHolder(view);
        }

        @Override
        public void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void clearProgress() {
            progressBar.setVisibility(View.GONE);
        }

        public void setListener(OnGifClickListener listener) {
            this.listener = listener;
        }

        /**
         * URL order is gifUrl, then mp4Url when that is empty, then preViewUrl; the logged size
         * comes from the same field as the URL, and nothing is logged when it is 0. With canLoad
         * false no request starts, but the item and click handlers are still set.
         */
        public void bindLocal(LocalGif localGif, boolean canLoad) {
            if (canLoad) {
                String url = null;
                int size = 0;
                if (localGif.gifUrl != null) {
                    url = localGif.gifUrl;
                    size = localGif.gifSize;
                }

                if (TextUtils.isEmpty(url) && localGif.mp4Url != null) {
                    url = localGif.mp4Url;
                    size = localGif.mp4Size;
                }

                url = TextUtils.isEmpty(url) ? localGif.preViewUrl : url;

                final int s = size;

                Glide.with(imageView.getContext())
                        .load(url)
                        .placeholder(R.color.image_place_holder)
                        .error(R.color.image_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                            // Returning false from either callback leaves Glide to set the image
                            // or error drawable itself.
                            @Override
                            public boolean onException(Exception e, String model,
                                    Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                    Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache,
                                    boolean isFirstResource) {
                                if (s > 0) {
                                    TraceLogger.logEventWithExtra(imageView.getContext(), "keyboard_gif", "gif_load", "item", "size", String.valueOf(s));
                                }
                                return false;
                            }
                        }).into(imageView);
            }

            this.localGif = localGif;

            itemView.setOnClickListener(this);
            sourceText.setOnClickListener(this);
        }

        /**
         * Inside this method listener means the LoadStateListener argument, not the click-listener
         * field. The spinner shows on every bind; with canLoad false no request starts. URL order
         * is tinyGif, then gif, then preview, with the size taken alongside.
         */
        public void bindGif(Gif g, boolean canLoad, final LoadStateListener listener) {
            progressBar.setVisibility(View.VISIBLE);

            if (canLoad) {
                String url = null;
                int size = 0;
                if (g.tinyGif != null) {
                    url = g.tinyGif.url;
                    size = g.tinyGif.fileSize;
                }

                if (TextUtils.isEmpty(url) && g.gif != null) {
                    url = g.gif.url;
                    size = g.gif.fileSize;
                }
                url = TextUtils.isEmpty(url) ? g.preview : url;

                final int s = size;
                final Gif gif = g;

                if (listener != null) {
                    // The id is marked loading before the request, so reset counts it in
                    // load_count even if neither callback runs.
                    listener.markLoading(gif.id);
                }

                Glide.with(imageView.getContext())
                        .load(url)
                        .asGif()
                        .placeholder(R.color.transparent)
                        .error(R.color.image_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .listener(new RequestListener<String, com.bumptech.glide.load.resource.gif.GifDrawable>() {
                            // A failure records state 3 and hides the spinner; returning false
                            // lets Glide show the error colour.
                            @Override
                            public boolean onException(Exception e, String model,
                                    Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                                if (listener != null) {
                                    listener.markFailed(gif.id);
                                }
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, String model,
                                    Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFromMemoryCache,
                                    boolean isFirstResource) {
                                if (listener != null) {
                                    // A success records state 2, which also sets the adapter's
                                    // first-load time if it is still unset.
                                    listener.markLoaded(gif.id);
                                }
                                progressBar.setVisibility(View.GONE);
                                if (s > 0) {
                                    TraceLogger.logEventWithExtra(imageView.getContext(), "keyboard_gif", "gif_load", "item", "size", String.valueOf(s));
                                }
                                return false;
                            }
                        }).into(imageView);
            }

            // Here gif is the field again, because the final local of that name was scoped to the
            // if block; onClick relies on this field.
            gif = g;
            sourceText.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // An empty source hides the label background and blanks the text, so a recycled cell
            // does not keep an earlier gif's source.
            if (!TextUtils.isEmpty(g.source)) {
                sourceBg.setVisibility(View.VISIBLE);
                sourceText.setText(g.source);
            } else {
                sourceBg.setVisibility(View.GONE);
                sourceText.setText("");
            }
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void releaseImage() {
            if (imageView != null) {
                Glide.clear(imageView);
            }
        }

        /**
         * A holder with a Gif set reports through onGifClick with the query tag; otherwise it
         * reports its LocalGif. Nothing happens until a listener is set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (gif != null) {
                    listener.onGifClick(gif, getAdapterPosition(), tag, this);
                } else {
                    listener.onLocalGifClick(localGif, getAdapterPosition(), this);
                }
            }
        }
    }

    /**
     * Receives taps on grid cells; pos is the holder's adapter position at click time.
     */
    public interface OnGifClickListener {
        void onLocalGifClick(LocalGif localGif, int pos, GifItemViewHolder holder);

        void onGifClick(Gif gif, int pos, String query, GifItemViewHolder holder);
    }

    /**
     * Per-gif load reporting from holders to the adapter, which stores 1, 2 and 3 for loading,
     * loaded and failed, keyed by gif id.
     */
    private interface LoadStateListener {
        void markLoading(int id);

        void markLoaded(int id);

        void markFailed(int id);
    }

    /**
     * Needs the adapter to exist, since getAdapter is cast without a check.
     */
    public void setListener(OnGifClickListener listener) {
        ((GifAdapter) getAdapter()).setListener(listener);
    }

    /**
     * The argument becomes the adapter's cell width, from which the cell height is derived.
     */
    public void setSide(int side) {
        getRecyclerView().setPadding(this.side, 0, this.side, 0);
        ((GifAdapter) getAdapter()).setImageSize(side);
    }

    /**
     * Takes effect only when the layout manager is a GridLayoutManager, as createLayoutManager
     * supplies.
     */
    public void setSpanCount(int spanCount) {
        RecyclerView.LayoutManager lm =  getRecyclerView().getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanCount(spanCount);
        }
    }
}
