/*
 * Builds a vertical layout: a row of fixed query tabs above a container that holds one
 * GifPanelView at a time. setup must run before search or showContent, because both use
 * panelContainer. Each search throws away the current panel and attaches a fresh one, and
 * deactivate and release pass on to whichever panel is current. Taps on cells come back through
 * the listener methods: local GIFs are shared from their file path, and online GIFs are first
 * downloaded to a cache file named by a hash of their URL.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.views.GifPanelView;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.qisiemoji.inputmethod.R;

import java.io.File;

/**
 * GIF tab of the function container: a row of queries (recent GIFs first) over the GIF grid of the
 * chosen query. A tap downloads the GIF, sends it to the app being typed in and puts it in the
 * recent list.
 */
public class GifView extends OnlineView implements GifPanelView.OnGifClickListener {
    private static final String RECENT = "recent";
    /**
     * RECENT is first so that the default search in showContent opens it; only its tab label comes
     * from a string resource, and the others show the query text itself.
     */
    private static final String[] QUERIES = {RECENT, "trending", "love", "happy", "sad", "lol"};

    private LinearLayout tabBar;
    private FrameLayout panelContainer;
    private GifPanelView panel;
    /**
     * May be set before setup, in which case new tabs pick it up; after setup, setTabLabelColor
     * also recolours the existing tabs.
     */
    private int labelColor;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabLabelColor(int labelColor) {
        this.labelColor = labelColor;
        if (tabBar != null) {
            // The cast holds because setup adds nothing but TextViews to tabBar.
            for (int i = 0; i < tabBar.getChildCount(); i++) {
                ((TextView) tabBar.getChildAt(i)).setTextColor(labelColor);
            }
        }
    }

    @Override
    public void setup() {
        super.setup();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        tabBar = new LinearLayout(getContext());
        for (final String query : QUERIES) {
            TextView tab = new TextView(getContext());
            tab.setText(RECENT.equals(query) ? getResources().getString(R.string.gif_recent) : query);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(labelColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(query, "tab");
                }
            });
            // Zero width with weight 1 gives each of the six tabs an equal share of the row.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        content.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelContainer = new FrameLayout(getContext());
        // Zero height with weight 1 lets the panel container fill all the height left below the
        // tab bar.
        content.addView(panelContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showContent() {
        super.showContent();
        // The first showing loads the recent query; later showings reuse the current panel instead
        // of rebuilding it.
        if (panel == null) {
            search(RECENT, "tab");
        } else {
            panel.showContent();
        }
    }

    /**
     * Replaces the grid with the GIFs of the keyword.
     */
    @Override
    public void search(String keyword, String entrance) {
        // The old panel is reset and detached before its replacement is added, so the container
        // holds only one panel.
        if (panel != null) {
            panel.reset();
            panelContainer.removeView(panel);
        }
        panel = new GifPanelView(getContext(), keyword, 0, entrance);
        panel.setListener(this);
        panelContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter is attached only after the listener is set and the panel is in the
        // container.
        panel.attachAdapter();
        panel.showContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (panel != null) {
            panel.reset();
        }
    }

    @Override
    public void release() {
        super.release();
        if (panel != null) {
            panel.release();
        }
    }

    @Override
    public void onLocalGifClick(LocalGif localGif, int pos, GifPanelView.GifItemViewHolder holder) {
        // gifUrl is parsed as a URI, and only its path part is passed on as the local file to
        // share.
        String path = Uri.parse(localGif.gifUrl).getPath();
        GifManager.share(getContext(), path, MessageShareActivity.getSharePackageName(getContext()),
                localGif.gifSourceUrl, localGif.gifSourceUrl, false);
    }

    @Override
    public void onGifClick(Gif gif, int pos, String query, final GifPanelView.GifItemViewHolder holder) {
        final Context context = getContext();
        // The full-size gif is preferred; tinyGif is used only when gif is null.
        final String url = gif.gif != null ? gif.gif.url : gif.tinyGif.url;
        String dir = FileUtils2.getGifCacheDir(context);
        // Without a cache directory the tap does nothing: no download starts and no progress is
        // shown.
        if (dir == null) {
            return;
        }
        // The same URL always maps to the same file, hash(url) + ".gif" inside the cache
        // directory.
        final String path = new File(dir, HashUtils.hash(url) + ".gif").getAbsolutePath();
        // The callbacks drive the tapped cell's progress: loading on start, hidden before sharing
        // on completion, cleared on failure with nothing shared.
        GifDownloader.download(context, url, path, new GifDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                holder.showLoading();
            }

            @Override
            public void onComplete() {
                holder.hideProgress();
                GifManager.share(context, path, MessageShareActivity.getSharePackageName(context), url, url, true);
            }

            @Override
            public void onFailed() {
                holder.clearProgress();
            }
        });
    }
}
