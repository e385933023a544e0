/*
 * Shows one sticker pack's details and lets the user download it, following the download's
 * progress on screen. The sticker comes from the launching intent or, when only an item key is
 * given, from a server list whose first entry is used. bindSticker merges the local copy's state,
 * fills the views and picks one of three states: a downloaded button, a progress layout or a
 * download button. For channel type 5 it reads the name, text and images from another installed
 * package's resources; for any other type Glide loads them from URLs. Downloads run through the
 * shared DownloadManager, and DownloadCallback switches the views as the task reports progress,
 * completion, errors or cancellation. downloadTask and both listener fields are shared by
 * startDownload, bindSticker, cancelDownload and onDestroy, which detaches the listeners.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics2.Analytics;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.inputmethod.keyboard.sticker.LocalStickerRepository;
import com.bralerix.inputmethod.keyboard.sticker.StickerDownloadListener;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sticker;
import com.bralerix.model.app.StickerList;
import com.bralerix.request.RequestManager;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.util.List;

/**
 * Acts as its own click listener; onClick dispatches by view id for the two views registered in
 * setupViews.
 */
public class StickerOnlineDetailActivity extends BaseActivity implements View.OnClickListener {

    private Sticker sticker;
    private Item item;
    private ImageView previewImage;
    private ImageView stickerIcon;
    private TextView stickerName;
    private TextView descriptionText;
    private Button downloadBtn;
    private Button downloadedBtn;
    private AppCompatImageView cancelDownloadBtn;
    private RelativeLayout downloadLayout;
    private ProgressBar downloadProgress;
    private TextView downloadPercent;
    private ProgressBar progressBar;

    /**
     * Both listener fields are created lazily, reused while a download runs, and set back to null
     * after cancel or reset so the next download builds fresh ones.
     */
    private StickerDownloadListener stickerListener;
    private DownloadCallback downloadCallback;
    private DownloadTask downloadTask;

    /**
     * The extra keys written here are the ones onCreate reads back; the position is only used as
     * the "index" value in analytics.
     */
    public static Intent createStickerIntent(Context context, Sticker sticker, int position, String source) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("sticker_data", sticker);
        intent.putExtra("sticker_index", position);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * No index extra is set, so stickerIndex keeps its default of 0 for screens opened this way.
     */
    public static Intent createItemIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    private int stickerIndex = 0;
    private String source;
    private String itemKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sticker_details);
        Intent intent = getIntent();
        if (null != intent) {
            source = getIntent().getStringExtra("key_source");
            sticker = intent.getParcelableExtra("sticker_data");
            item = intent.getParcelableExtra("key_item");
            stickerIndex = intent.getIntExtra("sticker_index", 0);
            // A plain "key" extra is read as a fallback; an item's own key, when an item is
            // present, replaces it just below.
            itemKey = intent.getStringExtra("key");
        }
        if (item != null) {
            itemKey = item.key;
        }

        // A missing or empty source is logged as "unknown" in both analytics events.
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        previewImage = (ImageView) findViewById(R.id.image_preview);
        stickerIcon = (ImageView) findViewById(R.id.sticker_icon);
        stickerName = (TextView) findViewById(R.id.sticker_name);
        descriptionText = (TextView) findViewById(R.id.description);
        downloadBtn = (Button) findViewById(R.id.btn_download);
        downloadedBtn = (Button) findViewById(R.id.btn_downloaded);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        downloadPercent = (TextView) findViewById(R.id.text_download_percent);
        cancelDownloadBtn = (AppCompatImageView) findViewById(R.id.cancel_download);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);

        setupViews();
        // With neither a sticker nor a key the progress bar stays in its layout state and nothing
        // is bound.
        if (sticker != null) {
            bindSticker();
        } else if (!TextUtils.isEmpty(itemKey)) {
            loadStickerList(itemKey);
        }
    }

    private void startDownload(Sticker sticker) {
        // Channel type 5 packs are opened through AppLauncher with jumpTarget instead of being
        // downloaded.
        if (sticker.channelType == 5) {
            AppLauncher.launch(this, sticker.jumpTarget);
        } else {
            boolean isConnected = NetworkUtils.isNetworkConnected(this);
            if (!isConnected) {
                String msg = getString(R.string.no_network_connected_toast);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                // All three state views are switched before the task starts, so the progress
                // layout shows even before the first progress event.
                downloadBtn.setVisibility(View.GONE);
                downloadedBtn.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if (this.sticker.channelType != 5) {
                    downloadTask = DownloadTask.create(getApplicationContext(), this.sticker);
                }
                // The sticker is stored as the task's result data; DownloadCallback.onComplete
                // reads it back to choose the final buttons.
                downloadTask.getResult().setData(sticker);
                downloadTask.setPriority(1);
                if (stickerListener == null) {
                    stickerListener = new StickerDownloadListener();
                }
                // The listener is attached before downloadCallback, the same order bindSticker
                // uses when it reattaches to a running task.
                downloadTask.addListener(stickerListener);
                if (downloadCallback == null) {
                    downloadCallback = new DownloadCallback();
                }
                downloadTask.addListener(downloadCallback);
                DownloadManager.getInstance().start(downloadTask);
            }
        }
    }

    private void loadStickerList(String key) {
        retrofit2.Call<ResultData<StickerList>> call;
        if (AppConfig2.useSecondaryApi) {
            call = RequestManager.getInstance().getSecondaryApi().getStickerListByKey(key);
        } else {
            call = RequestManager.getInstance().getApi().getStickerList(key);
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<StickerList>>() {
            @Override
            public void onSuccess(retrofit2.Response<ResultData<StickerList>> response, ResultData<StickerList> data) {
                // Only the first sticker in the list is used; on an empty or null list the sticker
                // field keeps its value, and bindSticker then just hides the progress bar if it is
                // still null.
                List<Sticker> stickerList = data.data.stickerList;
                if (stickerList != null && stickerList.size() > 0) {
                    sticker = stickerList.get(0);
                }
                bindSticker();
            }
        });
        // The call is handed to addTask from the base activity after it has been enqueued.
        addTask(call);
    }


    class DownloadCallback implements com.bralerix.download.DownloadListener {

        @Override
        public void onPrepare(DownloadResult result) {

        }

        @Override
        public void onStart(DownloadTask task, DownloadResult result) {

        }

        @Override
        public void onError(DownloadTask task, DownloadResult result, int errorCode) {
            // An error and a cancellation both restore the download button through
            // resetDownloadState.
            resetDownloadState();
        }

        @Override
        public void onPause(DownloadResult result) {
        }

        @Override
        public void onCancel(DownloadTask task, DownloadResult result) {
            resetDownloadState();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(DownloadResult result) {
            // The null guards cover events that arrive when the views were never found.
            if (downloadProgress == null || downloadPercent == null) {
                return;
            }
            // The progress value is shown as-is with a percent sign, so a progress of 42 sets the
            // bar to 42 and the text to "42%".
            downloadProgress.setProgress(result.getProgress());
            downloadPercent.setText(result.getProgress() + "%");
        }

        @Override
        public void onComplete(DownloadTask task, DownloadResult result) {
            if (downloadBtn == null || downloadedBtn == null || downloadLayout == null) {
                return;
            }
            // If the stored sticker is missing or still not marked as downloaded, the screen goes
            // back to the download button rather than showing the downloaded state.
            Sticker sticker = (Sticker) result.getData();
            if (sticker != null && sticker.hasDownload) {
                downloadBtn.setVisibility(View.GONE);
                downloadedBtn.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            } else {
                downloadBtn.setVisibility(View.VISIBLE);
                downloadedBtn.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
            }
        }
    }

    private void resetDownloadState() {
        if (downloadBtn == null || downloadedBtn == null || downloadLayout == null) {
            return;
        }
        downloadBtn.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        downloadedBtn.setVisibility(View.GONE);
        // Clearing both fields makes the next startDownload create and attach new listener
        // objects.
        downloadCallback = null;
        stickerListener = null;
        // The bar and text are set back to zero so a new download starts from an empty display.
        downloadPercent.setText("0%");
        downloadProgress.setProgress(0);
    }


    private void setupViews() {
        downloadBtn.setOnClickListener(this);
        cancelDownloadBtn.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title comes from a string resource, not from the sticker's name.
        setTitle(getString(R.string.title_sticker));
    }

    private void bindSticker() {
        // The progress bar is hidden first so it does not stay visible when there is no sticker to
        // show.
        progressBar.setVisibility(View.GONE);
        if (null == sticker) {
            return;
        }

        List<Sticker> list = LocalStickerRepository.getInstance().getLocalStickers();
        // Matching goes through Sticker's equals; a match copies the local pack's state via
        // syncWithLocal, and no match clears hasDownload.
        if (!list.contains(sticker)) {
            sticker.hasDownload = false;
        } else {
            sticker.syncWithLocal(list.get(list.indexOf(sticker)));
        }
        if (sticker.channelType == 5 && sticker.hasDownload) {
            // The sticker comes from another installed package; read its resources directly
            Context context = null;
            try {
                // On NameNotFoundException the context stays null and none of the package's
                // resources are bound.
                context = createPackageContext(sticker.jumpTarget, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    // getIdentifier returns 0 when a name is absent, so the target package has to
                    // define the app_name and sticker_desc strings and the keyboard_show and
                    // ic_icon drawables.
                    int nameResId = resources.getIdentifier(
                            "app_name",
                            "string",
                            sticker.jumpTarget);
                    stickerName.setText(resources.getString(nameResId));
                    int descResId = resources.getIdentifier(
                            "sticker_desc", "string",
                            sticker.jumpTarget);
                    descriptionText.setText(resources.getString(descResId));
                    int resId = resources.getIdentifier(
                            "keyboard_show", "drawable",
                            sticker.jumpTarget);
                    Drawable drawable = ContextCompat.getDrawable(context, resId);
                    if (drawable != null) {
                        previewImage.setImageDrawable(drawable);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
                        int w = getResources().getDisplayMetrics().widthPixels;
                        // The preview is scaled to the screen width while keeping the drawable's
                        // aspect ratio; for example a 540 by 960 drawable on a 1080 pixel wide
                        // screen gets a height of 1080 / 540 * 960 = 1920.
                        layoutParams.height = (int) (w * 1.0f / width * height);
                        layoutParams.width = w;
                        previewImage.setLayoutParams(layoutParams);
                    }
                    previewImage.setVisibility(View.VISIBLE);
                    int iconResId = resources.getIdentifier(
                            "ic_icon", "drawable",
                            sticker.jumpTarget);
                    stickerIcon.setImageDrawable(ContextCompat.getDrawable(context, iconResId));
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            // The placeholder colour is shown both while the icon loads and when it fails.
            Glide.with(this)
                    .load(sticker.icon)
                    .error(R.color.image_place_holder)
                    .placeholder(R.color.image_place_holder)
                    .into(stickerIcon);
            // The progress bar stays visible until the preview bitmap loads or fails, and both
            // listener methods hide it.
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(previewImage.getContext())
                    .load(sticker.hdImage)
                    .asBitmap()
                    .listener(new ImeGlideModule.BaseRequestListener<String, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            super.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                            progressBar.setVisibility(View.GONE);
                            // Returning false leaves the image or error handling to Glide's
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            super.onException(e, model, target, isFirstResource);
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(previewImage);
            stickerName.setText(sticker.name);
            descriptionText.setText(sticker.description);
        }
        // Channel type 1 tasks are looked up by zipPackage, all others by stickerKey, so the
        // lookup has to use the same key the task was created with.
        if (sticker.channelType == 1) {
            downloadTask = DownloadManager.getInstance().getTask(sticker.zipPackage);
        } else {
            downloadTask = DownloadManager.getInstance().getTask(sticker.stickerKey);
        }

        // A pack counts as downloaded only if hasDownload is set and either its localPath names an
        // existing file or it is a channel type 5 pack, which has no local file.
        if (sticker.hasDownload
                && ((!TextUtils.isEmpty(sticker.localPath) && (new File(sticker.localPath)).exists())
                || sticker.channelType == 5)) {
            downloadBtn.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            downloadedBtn.setVisibility(View.VISIBLE);
        } else if (downloadTask != null) {
            downloadBtn.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            // The pack is recorded before the callback reads hasDownload, as in startDownload.
            if (stickerListener == null) {
                stickerListener = new StickerDownloadListener();
            }
            downloadTask.addListener(stickerListener);
            if (downloadCallback == null) {
                downloadCallback = new DownloadCallback();
            }
            downloadTask.addListener(downloadCallback);
        } else {
            downloadBtn.setVisibility(View.VISIBLE);
            downloadedBtn.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void cancelDownload() {
        if (downloadTask != null) {
            // The views are not touched here; they go back to the download button when
            // DownloadCallback.onCancel is invoked.
            DownloadManager.getInstance().cancel(downloadTask);
            // The fields are cleared even though the task may still hold these objects as
            // listeners.
            stickerListener = null;
            downloadCallback = null;
        }
    }

    private void onDownloadClick() {
        if (sticker != null) {
            // The click is logged before the download starts, including channel type 5 packs that
            // only launch the other app.
            TraceLogger.log(this, "sticker_details", "download_click", "item",
                    Analytics.newParams()
                            .put("name", sticker.name)
                            .put("index", String.valueOf(stickerIndex))
                            .put("from", source));
            startDownload(sticker);
        }
    }

    @Override
    public String getPageName() {
        return "StickerDetail";
    }

    @Override
    public String getItemName() {
        return itemKey;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_download:
                cancelDownload();
                break;
            case R.id.btn_download:
                // When the dialog manager asks for a dialog, it is shown instead of starting the
                // download, so that tap does not download.
                if(DialogManager.getInstance().shouldShowDialog(this)){
                    DialogManager.getInstance().showDialog(this);
                }else {
                    onDownloadClick();
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are detached from the task, which lives in the shared DownloadManager, so
        // later events do not reach this activity's views.
        if (downloadTask != null) {
            if (stickerListener != null) {
                downloadTask.removeListener(stickerListener);
            }
            if (downloadCallback != null) {
                downloadTask.removeListener(downloadCallback);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes with the shared-element transition, and the event is still
            // passed on to the superclass.
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logged name falls back from the sticker's name to the item's name and then to the
        // bare key, which may be null when the screen was opened with neither.
        String title = (sticker != null) ?
                sticker.name : (item != null) ? item.name : itemKey;
        TraceLogger.log(this, "sticker_details", "show", "page",
                Analytics.newParams().put("n", title).put("from", source));
    }
}
