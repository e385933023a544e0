/*
 * Shows one emoji's detail page, starting from an Emoji or Item passed in the intent and then
 * replacing it with the full record fetched by key. When AppConfig2.TTF_EMOJI_ENABLED is set, the
 * main button moves through four states: Download, a progress bar with cancel, Apply, and Applied.
 * The state is read from GifLoader and DownloadManager and is updated by local broadcasts from
 * TTFEmojiDownloadService while the activity is started. The inner listeners start, cancel or
 * apply the download, and each one reports back through updateDownloadButton. When the flag is
 * off, binding is left to the base detail activity.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.ad.AdHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.emoji.GifLoader;
import com.bralerix.download.DownloadManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.model.TTFEmoji;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.service.TTFEmojiDownloadService;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class EmojiDetailActivity extends BaseDetailActivity<Emoji> implements View.OnClickListener {
    /**
     * Created lazily in onStart and reused across later start/stop cycles, so the same instance is
     * registered and unregistered each time.
     */
    private DownloadStatusReceiver statusReceiver;
    /**
     * Set only by bindItem from the Item's image; loadEmoji loads its own preview only while this
     * is empty, so an Item's image takes precedence over the fetched emoji's preview.
     */
    private String imageUrl = null;
    private ProgressBar progressBar;
    private TextView percentText;
    private AppCompatImageView cancelButton;
    private RelativeLayout downloadLayout;
    /**
     * Comes from the intent extra or from the network result in loadContent. The receiver, the
     * download listener and the cancel listener all depend on it, so until it is set, broadcasts
     * are ignored and Download clicks do nothing.
     */
    private Emoji emoji;
    /**
     * Shared by updateDownloadButton and DownloadClickListener and created on first use, so
     * cancelButton keeps a single listener instance.
     */
    private CancelDownloadListener cancelListener;
    /**
     * Filled by the first successful GifLoader lookup in ApplyClickListener; it is then reused for
     * every later Apply click.
     */
    private TTFEmoji ttfEmoji;

    /**
     * onCreate reads key_emoji first and falls back to key_item only when no emoji is present.
     */
    public static Intent createEmojiIntent(Context context, Emoji emoji, String sourceFrom) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_emoji", emoji);
        intent.putExtra("key_source", sourceFrom);
        return intent;
    }

    public static Intent createItemIntent(Context context, Item item, String sourceFrom) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", sourceFrom);
        return intent;
    }
    
    /**
     * Does nothing when either view is missing; otherwise a value such as 42 sets the bar to 42
     * and the label to "42%".
     */
    private void updateProgress(int progress) {
        if (progressBar != null && percentText != null) {
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
        }
    }

    // Status codes: 0 applied, 1 downloaded, 2 downloading, 3 not downloaded (or download failed)
    private void updateDownloadButton(int ttfEmojiStatus, final String name, final String url) {
        if (downloadLayout == null || downloadButton == null) {
            return;
        }

        // A value outside 0 to 3, such as the -1 default a status broadcast can carry, matches no
        // case and leaves the views as they are.
        switch (ttfEmojiStatus) {
            case 3:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.download));
                downloadButton.setOnClickListener(new DownloadClickListener(name, url));
                break;
            case 1:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.apply));
                downloadButton.setOnClickListener(new ApplyClickListener(name, url));
                break;
            case 0:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.applied));
                // The button stays visible as a label only; clicking it does nothing.
                downloadButton.setOnClickListener(null);
                break;
            case 2:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                if (cancelListener == null) {
                    cancelListener = new CancelDownloadListener();
                }
                // Only this state exposes the cancel control, since downloadLayout is hidden in
                // all other states.
                cancelButton.setOnClickListener(cancelListener);
                downloadButton.setOnClickListener(null);
                break;
        }
    }

    private void refreshDownloadState(String name, String url) {
        // Checks run in priority order: applied, then downloaded, then a DownloadManager task for
        // this url, and otherwise not downloaded. For example, a downloaded, unapplied emoji with
        // no running task gives 1, which shows Apply.
        int state = GifLoader.getInstance().isApplied(name) ? 0 :
                (GifLoader.getInstance().isDownloaded(name) ? 1 :
                        (DownloadManager.getInstance().getTask(url) != null ? 2 :
                                3));
        updateDownloadButton(state, name, url);
    }

    @Override
    protected synchronized void bindItem(Context context, Item item) {
        this.imageUrl = item.image;
        if (shouldShowPreview() && !TextUtils.isEmpty(this.imageUrl)
                && !TextUtils.isEmpty(this.imageUrl)) {
            Glide.with(this).load(this.imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade()
                    .placeholder(R.drawable.image_default_bg)
                    .error(R.drawable.image_default_bg)
                    .into(previewImage);
        }
        // With the flag on, the Item's own name and downloadUrl decide the button state before the
        // full emoji arrives; with it off, the base class binds the Item.
        if (AppConfig2.TTF_EMOJI_ENABLED) {
            this.itemName = item.name;
            refreshDownloadState(item.name, item.downloadUrl);
        } else {
            super.bindItem(context, item);
        }
    }

    /**
     * Runs twice on a typical open: once from onCreate with the intent's emoji, and again from
     * loadContent with the fetched data. Each run recomputes the button state. Returns early on
     * null.
     */
    protected void loadEmoji(Emoji ttfEmoji) {
        if (ttfEmoji == null) {
            return;
        }
        if (AppConfig2.TTF_EMOJI_ENABLED) {
            this.itemName = ttfEmoji.name;
            if (shouldShowPreview() && TextUtils.isEmpty(this.imageUrl) && !TextUtils.isEmpty(ttfEmoji.preview)) {
                Glide.with(this).load(ttfEmoji.preview).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade()
                        .placeholder(R.drawable.image_default_bg)
                        .error(R.drawable.image_default_bg)
                        .into(previewImage);
            }
            refreshDownloadState(ttfEmoji.name, ttfEmoji.downloadUrl);
        } else {
            // With the flag off, only the name, detail icon and package name are passed to the
            // base detail binding.
            super.bindDetail(getApplicationContext(), ttfEmoji.name, ttfEmoji.detailIcon, ttfEmoji.pkgName, null);
        }
    }

    @Override
    protected void loadContent(String key) {
        Call<ResultData<Emoji>> call;
        // OEM builds query the channel-qualified endpoint with a fixed channel string; other
        // builds use the plain key lookup.
        if (AppConfig2.OEM_BUILD) {
            call = RequestManager.getInstance().getApi().fetchEmojiWithChannel(key, "KA_LEAGOO_01");
        } else {
            call = RequestManager.getInstance().getApi().fetchEmoji(key);
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<Emoji>>() {
            @Override
            public void onSuccess(Response<ResultData<Emoji>> response, ResultData<Emoji> value) {
                // A null body or null data keeps whatever onCreate already bound.
                if (value != null) {
                    if (value.data != null) {
                        emoji = value.data;
                        loadEmoji(emoji);
                    }
                }
            }
        });
        // The call is handed to the base class's addTask after it is enqueued.
        addTask(call);
    }

    @Override
    public String getPageName() {
        return "EmojiDetail";
    }

    @Override
    public String getItemName() {
        // Returns the lookup key set in onCreate, not the display name held in itemName.
        return pendingName;
    }

    @Override
    protected String getAdKeyword() {
        return AdHelper.getInstance().getAdUnitId("emoji_detail_banner");
    }

    @Override
    protected String getAdCategory() {
        return NetworkUtils.getValue("kika_emoji_detail_banner");
    }

    @Override
    protected boolean isDesignerShown() {
        return false;
    }

    @Override
    protected String getAdSize() {
        return "22594";
    }

    @Override
    protected int getAdPosition() {
        return AdHelper.getInstance().getAdType("emoji_detail_banner");
    }

    @Override
    protected String getSourcePage() {
        return "emoji";
    }

    @Override
    protected String getPageName2() {
        return "emoji_detail";
    }

    @Override
    public void onClick(View v) {
        // The dialog check comes first and may end the click. Logging, wishlisting and the
        // download attempt happen only when emoji has a non-empty url.
        if (v.equals(downloadButton)) {
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
                return;
            }
            if (emoji != null && !TextUtils.isEmpty(emoji.url)) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("n", itemName);
                params.putParam("from", sourceFrom);
                TraceLogger.logItemEvent(this, getPageName2(), "download", "item", Analytics.newParams().putParam("n", pendingName));
                TraceLogger.logEvent(this, getPageName2(), "download", "item", params);
                addToWishlist();
                // If isDetailDownload returns false, a snackbar error is shown; if it returns
                // true, the page closes.
                if (!isDetailDownload(emoji.url)) {
                    showSnackbar(R.string.error_start_activity_url);
                } else {
                    supportFinishAfterTransition();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below must be looked up before bindItem or loadEmoji run, because
        // updateDownloadButton returns early while downloadLayout is null.
        emoji = getIntent().getParcelableExtra("key_emoji");
        progressBar = (ProgressBar) findViewById(R.id.download_progress_linear);
        percentText = (TextView) findViewById(R.id.text_download_percent);
        cancelButton = (AppCompatImageView) findViewById(R.id.cancel_download);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);
        if (emoji == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            if (item != null) {
                bindItem(getApplicationContext(), item);
                // Set after binding from the Item's key; it is later used as the fetch key and as
                // getItemName's result.
                pendingName = item.key;
            }
        } else {
            loadEmoji(emoji);
            pendingName = emoji.key;
        }
        // With no key from either extra, no network request is made.
        if (!TextUtils.isEmpty(pendingName)) {
            loadContent(pendingName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop under the same flag, so download broadcasts reach this page only
        // while it is started.
        if (AppConfig2.TTF_EMOJI_ENABLED) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED");
            intentFilter.addAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_PROGRESS_CHANGED");
            if (statusReceiver == null) {
                statusReceiver = new DownloadStatusReceiver();
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(statusReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        if (AppConfig2.TTF_EMOJI_ENABLED) {
            // The flag is the same one that guarded registration in onStart, so statusReceiver is
            // non-null here whenever onStart registered it.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statusReceiver);
        }
        super.onStop();
    }

    class DownloadStatusReceiver extends BroadcastReceiver {
        @SuppressWarnings("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isActivityDestroyed()) {
                return;
            }
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String name = intent.getStringExtra("name");
            // Only broadcasts whose url equals the current emoji's downloadUrl are handled;
            // downloads of other emojis are ignored.
            if (emoji == null || !TextUtils.equals(url, emoji.downloadUrl)) {
                return;
            }
            switch (action) {
                case "com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED":
                    int status = intent.getIntExtra("status", -1);
                    final boolean showTip = intent.getBooleanExtra("show_tip", false);
                    // The failure toast appears only when the sender sets show_tip. Status 3 still
                    // resets the button to Download either way.
                    if (status == 3 && showTip) {
                        Toast.makeText(EmojiDetailActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                    updateDownloadButton(status, name, url);
                    break;
                case "com.kikatech.action.TTF_EMOJI_DOWNLOAD_PROGRESS_CHANGED":
                    // A missing progress extra gives -1, which is passed on unchanged.
                    int progress = intent.getIntExtra("progress", -1);
                    updateProgress(progress);
                    break;
            }
        }
    }

    private class DownloadClickListener implements View.OnClickListener {
        private final String emojiName;
        private final String downloadUrl;

        public DownloadClickListener(String emojiName, String downloadUrl) {
            this.emojiName = emojiName;
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void onClick(View v) {
            // Checks run in order: network first, then the dialog, then the arguments. Each
            // failing check ends the click before any UI change.
            if (!NetworkUtils.isConnected(EmojiDetailActivity.this)) {
                Toast.makeText(EmojiDetailActivity.this, getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            if (DialogManager.getInstance().shouldShowDialog(EmojiDetailActivity.this)) {
                DialogManager.getInstance().showDialog(EmojiDetailActivity.this);
                return;
            }
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(emojiName) || emoji == null) {
                return;
            }
            // The progress view is shown right away at 0% before the service reports anything;
            // later status broadcasts correct it, for example back to Download on failure.
            downloadButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            if (cancelListener == null) {
                cancelListener = new CancelDownloadListener();
            }
            cancelButton.setOnClickListener(cancelListener);
            updateProgress(0);
            TTFEmojiDownloadService.requestDownload(EmojiDetailActivity.this, downloadUrl, emojiName);

            Analytics.Params params = Analytics.newParams();
            params.putParam("n", itemName);
            params.putParam("from", sourceFrom);
            TraceLogger.logClickEvent(EmojiDetailActivity.this, getPageName2(), "download", "item", params);
            addToWishlist();
        }
    }

    private class CancelDownloadListener implements View.OnClickListener{

        /**
         * Cancels by the current emoji's downloadUrl rather than a url captured at click time.
         */
        private void cancelDownload() {
            if (emoji != null) {
                TTFEmojiDownloadService.requestCancel(getApplicationContext(), emoji.downloadUrl);
            }
        }

        @Override
        public void onClick(View v) {
            cancelDownload();
        }
    }

    private class ApplyClickListener implements View.OnClickListener {
        private final String emojiName;
        private final String downloadUrl;

        public ApplyClickListener(String emojiName, String downloadUrl) {
            this.emojiName = emojiName;
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void onClick(View v) {
            if (DialogManager.getInstance().shouldShowDialog(EmojiDetailActivity.this)) {
                DialogManager.getInstance().showDialog(EmojiDetailActivity.this);
                return;
            }
            // If GifLoader has no emoji under this name, the button goes back to state 3 so the
            // user can download again.
            if (ttfEmoji == null) {
                ttfEmoji = GifLoader.getInstance().getEmoji(emojiName);
            }
            if (ttfEmoji != null) {
                GifLoader.getInstance().apply(EmojiDetailActivity.this, ttfEmoji);
                updateDownloadButton(0, emojiName, downloadUrl);
            } else {
                updateDownloadButton(3, emojiName, downloadUrl);
            }
        }
    }
}
