/*
 * Shows one keyboard theme built from an Item or Theme passed in the Intent, then asks the server
 * for fresh data through loadContent, whose reply goes back into loadTheme. When both the
 * new-store and pack-theme flags are on, one button moves between download, downloading, apply and
 * applied states. loadBannerAd picks the starting state from ThemeManager and DownloadManager,
 * DownloadClickListener starts PackThemeDownloadService, and DownloadStatusReceiver (registered in
 * onStart, unregistered in onStop) turns broadcasts for the current downloadUrl into progress and
 * button updates. Otherwise the activity's own onClick opens the theme's download URL and logs
 * analytics.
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
import com.bralerix.application.AppHelper;
import com.bralerix.download.DownloadManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeAnalytics;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.request.RequestManager;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.NetworkUtils;
import com.bralerix.widget.transform.CropCircleTransformation;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.net.URLEncoder;

/**
 * Also acts as the click listener for the legacy download button and the designer views; onClick
 * tells them apart by view equality.
 */
public class ThemeDetailActivity extends BaseDetailActivity<Theme> implements View.OnClickListener {

    /**
     * Static, so every instance shares it; read only when source is "home" and homeAdLayoutEnabled
     * is on, where 1 and 2 pick the openUrl tag and any other value makes the download count as
     * failed.
     */
    public static int adLayoutType = 0;

    private String source;
    private int position;
    private String categoryName;
    /**
     * May start null on the Item path and is replaced by the server reply in loadContent.
     */
    private Theme theme;
    /**
     * Filled lazily by ApplyClickListener from pkgName, so a theme installed after the screen
     * opened can still be found.
     */
    private FontTheme installedTheme;
    private Designer designer;

    /**
     * Set only by bindItem; loadTheme shows theme.preview only while this is empty, so an item
     * banner takes precedence over the theme preview.
     */
    private String bannerUrl = null;

    /**
     * Used as the key for DownloadManager tasks, cancel requests and the broadcast filter in
     * onReceive; bindItem always overwrites it, loadTheme fills it only when empty.
     */
    private String downloadUrl = null;
    private String pkgName = null;
    private DownloadStatusReceiver downloadReceiver;

    /**
     * Builds the Item route: no theme extra, so onCreate binds the item and fetches the theme by
     * item.key.
     */
    public static Intent createIntentWithItem(Context context, Item item, String source, int pushType) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        intent.putExtra("key_push", pushType);
        return intent;
    }

    /**
     * Extra keys must match what onCreate reads, including the "key_postion" spelling; category
     * and position are later reported as "s" and "i", and an itemString of "slider" suppresses the
     * item banner.
     */
    public static Intent createIntentWithItemCategory(Context context, Item item, String source, String category, int position, String itemString) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        intent.putExtra("key_category_name", category);
        intent.putExtra("key_postion", position);
        intent.putExtra("item_string", itemString);
        return intent;
    }

    /**
     * Theme route: onCreate shows the passed theme at once with loadTheme and still refreshes it
     * from the server.
     */
    public static Intent createIntentWithTheme(Context context, Theme theme, String source) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", source);
        return intent;
    }

    public static Intent createIntentWithThemeCategory(Context context, Theme theme, String source, String category, int position) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", source);
        intent.putExtra("key_category_name", category);
        intent.putExtra("key_postion", position);
        return intent;
    }

    /**
     * Passing the designer lets a tap on the author dismiss this screen when the theme's author
     * key matches, instead of opening another DesignerActivity.
     */
    public static Intent createIntentWithThemeDesigner(Context context, Theme theme, Designer designer, String source) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_designer", designer);
        intent.putExtra("key_source", source);
        return intent;
    }

    private class ApplyClickListener implements View.OnClickListener {

        public ApplyClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The DialogManager gate runs before anything else and consumes the click.
            if (DialogManager.getInstance().shouldShowDialog(ThemeDetailActivity.this)) {
                DialogManager.getInstance().showDialog(ThemeDetailActivity.this);
                return;
            }
            if (installedTheme == null) {
                installedTheme = ThemeManager.getInstance().findFontTheme(pkgName);
            }
            // If the package still is not installed, the button falls back to the download state
            // rather than failing silently.
            if (installedTheme != null) {
                // The screen finishes before ThemeTryActivity starts, so backing out of the try
                // screen does not return here.
                ThemeManager.getInstance().setCurrentTheme(installedTheme, false);
                finish();
                String themeName = installedTheme.getName();
                Intent intent = ThemeTryActivity.createIntentWithName(ThemeDetailActivity.this, "theme", themeName, -1);
                startActivity(intent);
            } else {
                // theme not found locally, offer the download again
                updateButtonState(STATUS_DOWNLOAD);
            }
        }

    }

    private class DownloadClickListener implements View.OnClickListener {

        public DownloadClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The network check comes first, so offline taps show a toast and never reach the
            // dialog gate.
            if (!NetworkUtils.isNetworkConnected(ThemeDetailActivity.this)) {
                Toast.makeText(ThemeDetailActivity.this, getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            if (DialogManager.getInstance().shouldShowDialog(ThemeDetailActivity.this)) {
                DialogManager.getInstance().showDialog(ThemeDetailActivity.this);
                return;
            }
            // Returns with no feedback until bindItem or loadTheme has filled the URL, package and
            // theme.
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(pkgName) || theme == null) {
                return;
            }

            // The UI switches to the progress layout immediately instead of waiting for the first
            // status broadcast; updateProgress(0) clears any percentage left from an earlier
            // download.
            downloadButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            if (cancelListener == null) {
                cancelListener = new CancelDownloadListener();
            }
            cancelButton.setOnClickListener(cancelListener);

            updateProgress(0);

            // Results come back only as local broadcasts carrying this downloadUrl, which
            // DownloadStatusReceiver matches.
            PackThemeDownloadService.startDownload(ThemeDetailActivity.this, downloadUrl, pkgName);

            Analytics.Params params = Analytics.newParams();
            params.putParam("n", itemName);
            params.putParam("from", sourceFrom);
            // The author is added only when both the author object and its name are present.
            if (theme.author != null && theme.author.name != null) {
                params.putParam("author", theme.author.name);
            }
            if (categoryName != null) {
                params.putParam("s", categoryName);
                params.putParam("i", String.valueOf(position));
            }
            TraceLogger.logDownloadEvent(ThemeDetailActivity.this, getPageName2(), "download", "item", params);
            addToWishlist();
            ThemeAnalytics.reportDownload(ThemeDetailActivity.this, "detail", theme.key, theme.name);

        }

    }

    private class CancelDownloadListener implements View.OnClickListener {

        /**
         * Cancels by downloadUrl and leaves the button alone; the layout changes only when the
         * service's status broadcast arrives.
         */
        private void requestCancel() {
            if (theme != null) {
                PackThemeDownloadService.cancelDownload(ThemeDetailActivity.this, downloadUrl);
            }
        }

        @Override
        public void onClick(View v) {
            requestCancel();
        }

    }

    private RelativeLayout downloadLayout;
    private ProgressBar progressBar;
    private TextView percentText;
    private AppCompatImageView cancelButton;
    private CancelDownloadListener cancelListener;

    /**
     * onReceive passes the service's status code straight to updateButtonState, so these values
     * must match those codes: 1 (finished) shows Apply, 3 (failed) shows Download, and an unknown
     * value such as -1 reaches the default case and leaves the UI unchanged.
     */
    private static final int STATUS_APPLIED = 0;
    private static final int STATUS_APPLY = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_DOWNLOAD = 3;

    /**
     * Does nothing if the download views were not found in the layout.
     */
    private void updateButtonState(int status) {
        if (downloadLayout == null || downloadButton == null) {
            return;
        }

        switch (status) {
            case STATUS_APPLIED:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.applied));
                // Removing the listener makes the Applied button inert.
                downloadButton.setOnClickListener(null);
                break;
            case STATUS_APPLY:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.apply));
                // A fresh listener each time means the installed theme is looked up again on the
                // next tap if it was not cached.
                downloadButton.setOnClickListener(new ApplyClickListener());
                break;
            case STATUS_DOWNLOADING:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                if (cancelListener == null) {
                    cancelListener = new CancelDownloadListener();
                }
                // Reuses one cancel listener across state changes.
                cancelButton.setOnClickListener(cancelListener);

                downloadButton.setOnClickListener(null);
                break;
            case STATUS_DOWNLOAD:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.download));
                downloadButton.setOnClickListener(new DownloadClickListener());
                break;
            default:
                break;
        }
    }

    class DownloadStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity is being torn down; touching views then is
            // skipped.
            if (isActivityDestroyed()) {
                return;
            }

            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String pkg = intent.getStringExtra("package_name");
            // Ignores broadcasts for other downloads, including any received before downloadUrl is
            // set.
            if (!TextUtils.equals(url, downloadUrl)) {
                return;
            }

            switch (action) {
                case "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED":
                    int status = intent.getIntExtra("status", -1);
                    boolean showTip = intent.getBooleanExtra("show_tip", false);
                    // Reloading makes hasFontTheme and findFontTheme see the new package before
                    // the Apply state appears.
                    if (status == 1) {
                        // download finished
                        ThemeManager.getInstance().reloadThemes();
                    } else if (status == 3 && showTip) {
                        // download failed
                        Toast.makeText(ThemeDetailActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                    updateButtonState(status);
                    break;
                case "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED":
                    // A missing extra becomes -1 and is passed through unchanged.
                    int progress = intent.getIntExtra("progress", -1);
                    updateProgress(progress);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * For example, 42 sets the bar to 42 and the label to "42%".
     */
    private void updateProgress(int percent) {
        if (progressBar == null || percentText == null) {
            return;
        }
        progressBar.setProgress(percent);
        String progress = percent + ("%");
        percentText.setText(progress);
    }

    /**
     * Chooses the button state in priority order: current font gives Applied, installed gives
     * Apply, a pending DownloadManager task gives Downloading, otherwise Download. It can run from
     * both bindItem and loadTheme, and the later call wins.
     */
    private void loadBannerAd() {
        if (ThemeManager.getInstance().isCurrentFont(pkgName)) {
            updateButtonState(STATUS_APPLIED);
        } else {
            if (ThemeManager.getInstance().hasFontTheme(pkgName)) {
                updateButtonState(STATUS_APPLY);
            } else {
                if (DownloadManager.getInstance().getTask(downloadUrl) != null) {
                    updateButtonState(STATUS_DOWNLOADING);
                } else {
                    updateButtonState(STATUS_DOWNLOAD);
                }
            }
        }
    }

    private String itemString;
    private int fromLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Theme extra decides which route runs below; the other extras feed analytics and
        // banner choice.
        theme = getIntent().getParcelableExtra("key_theme");
        designer = getIntent().getParcelableExtra("key_designer");
        source = getIntent().getStringExtra("key_source");
        categoryName = getIntent().getStringExtra("key_category_name");
        position = getIntent().getIntExtra("key_postion", 0);

        fromLayout = getIntent().getIntExtra("fromLayout", -1);
        itemString = getIntent().getStringExtra("item_string");

        // These must be found before bindItem or loadTheme runs, because updateButtonState and
        // updateProgress silently skip while they are null.
        progressBar = findViewById(R.id.download_progress_linear);
        percentText = findViewById(R.id.text_download_percent);
        cancelButton = findViewById(R.id.cancel_download);
        downloadLayout = findViewById(R.id.layout_download);
        // With no Theme, the Item supplies both the display and the key for the server fetch; with
        // neither, the event is logged and the screen closes.
        if (theme == null) {
            Item item;
            item = getIntent().getParcelableExtra("key_item");
            if (item != null) {
                bindItem(getApplicationContext(), item);
                pendingName = item.key;
            } else {
                EventLogger.getInstance().log("item_null_themedetails", 2);
                finish();
            }
        } else {
            pendingName = theme.key;
            loadTheme(theme);
        }
        // Always requests fresh data, so the screen updates again when the reply arrives.
        loadContent(pendingName);

        // opened from a store category layout
        if(fromLayout == 17
                || fromLayout == 18) {
            Analytics.Params params = Analytics.newParams()
                    .putParam("category_detail_show", "1");
            // Logged once per screen opening from those layouts.
            TraceLogger.logEvent(AppHelper.getContext(), "tab_category", "tab_change", "category", params);
        }
    }

    /**
     * Synchronized on the activity.
     */
    @Override
    protected synchronized void bindItem(Context context, Item item) {
        if (AppConfig2.newStoreEnabled) {
            // A "slider" item leaves bannerUrl null, so loadTheme later falls back to
            // theme.preview.
            bannerUrl = "slider".equals(itemString) ? null : item.image;
            if (shouldShowPreview() && !TextUtils.isEmpty(bannerUrl)) {
                if (!TextUtils.isEmpty(bannerUrl)) {
                    Glide.with(this)
                        .load(bannerUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade()
                        .placeholder(R.drawable.image_default_bg)
                        .error(R.drawable.image_default_bg)
                        .into(previewImage);
                }
            }

            // Only the pack-theme path copies download data onto this activity; otherwise the base
            // class binds the item.
            if (AppConfig2.packThemeEnabled) {
                // handle download
                itemName = item.name;
                downloadUrl = item.downloadUrl;
                pkgName = item.pkgName;
                loadBannerAd();
            } else {
                super.bindItem(context, item);
            }
        } else {
            super.bindItem(context, item);
        }
    }

    protected void loadTheme(Theme theme) {
        if (null == theme) {
            return;
        }

        // Both flags must be on for the button-state flow; otherwise the base class shows the
        // theme details.
        if (AppConfig2.newStoreEnabled && AppConfig2.packThemeEnabled) {
            itemName = theme.name;
            // Values already set from the Item are kept; only empty ones take the theme's.
            if (TextUtils.isEmpty(downloadUrl)) {
                downloadUrl = theme.downloadUrl;
            }
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = theme.pkgName;
            }
            if (shouldShowPreview() && TextUtils.isEmpty(bannerUrl)
                    && !TextUtils.isEmpty(theme.preview)) {
                Glide.with(this)
                    .load(theme.preview)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .crossFade()
                    .placeholder(R.drawable.image_default_bg)
                    .error(R.drawable.image_default_bg)
                    .into(previewImage);
            }
            // isDesignerShown always returns true here, so the author block runs whenever an
            // author exists.
            if (isDesignerShown()) {
                if (theme.author != null) {
                    if (!TextUtils.isEmpty(theme.author.name)) {
                        authorText.setText(getString(R.string.theme_designer_name, theme.author.name));
                    }
                    if (!TextUtils.isEmpty(theme.author.icon)) {
                        // The avatar is loaded as a bitmap and cropped to a circle.
                        Glide.with(this)
                            .load(theme.author.icon)
                            .asBitmap()
                            .placeholder(R.color.image_place_holder)
                            .dontAnimate()
                            .transform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(this)})
                            .into(avatarImage);
                    }
                }
            }
            // Recomputed here so the button reflects pkgName and downloadUrl as the theme has
            // filled them.
            loadBannerAd();
        } else {
            super.bindDetail(this.getApplicationContext(), theme.name, theme.preview, theme.pkgName, theme.author);
        }
    }

    @Override
    protected void loadContent(String key) {
        Call<ResultData<Theme>> call;

        if (AppConfig2.newStoreEnabled) {
            // The new store uses the partner-id variant of the theme request.
            call = RequestManager.getInstance().getApi().getThemeWithPid(key, "YOUR_PARTNER_ID");
        } else {
            call = RequestManager.getInstance().getApi().getTheme(key);
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<Theme>>() {
            @Override
            public void onSuccess(Response<ResultData<Theme>> call, ResultData<Theme> response) {
                // A null reply or null data is ignored and the current display is kept.
                if (response != null && response.data != null) {
                    theme = response.data;
                    loadTheme(theme);
                }
            }
        });
        // The call is registered with addTask.
        addTask(call);
    }

    @Override
    public String getPageName() {
        return "ThemeDetail";
    }

    @Override
    public String getItemName() {
        return pendingName;
    }

    @Override
    protected String getAdKeyword() {
        // Both this and getAdPosition look up the same "theme_detail_banner" placement.
        return AdHelper.getInstance().getAdUnitId("theme_detail_banner");
    }

    @Override
    protected String getAdCategory() {
        return NetworkUtils.getConfigValue("kika_theme_detail_banner");
    }

    @Override
    protected boolean isDesignerShown() {
        return true;
    }

    @Override
    protected String getAdSize() {
        return "22593";
    }

    @Override
    protected int getAdPosition() {
        return AdHelper.getInstance().getAdType("theme_detail_banner");
    }

    @Override
    protected String getSourcePage() {
        return "theme";
    }

    @Override
    protected String getPageName2() {
        return "theme_detail";
    }

    @Override
    public void onClick(View v) {

        // The legacy download path, used when the button keeps this activity as its listener.
        if (v.equals(downloadButton)) {

            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
            } else {
                // Nothing happens, not even logging, when the theme has no download URL.
                if (theme != null && !TextUtils.isEmpty(theme.downloadUrl)) {
                    // push超链，需要标记
                    if ("notify".equalsIgnoreCase(sourceFrom)) {
                        // For example, pushType 5 gives "utm_source=auto&utm_campaign=5", encoded
                        // with the default charset to "utm_source%3Dauto%26utm_campaign%3D5";
                        // since theme.downloadUrl is changed in place, the contains check keeps
                        // repeat clicks from appending it twice.
                        String test = "utm_source=auto&utm_campaign=" + pushType;
                        String par = URLEncoder.encode(test);
                        if (!theme.downloadUrl.contains("&referrer=" + par)) {
                            theme.downloadUrl += ("&referrer=" + par);
                        }
                    }
                    boolean success;
                    boolean isDirectDownload = false;
                    // Branches are tried in order: home ad layout, then direct download, then
                    // isDetailDownload.
                    if (AppConfig2.homeAdLayoutEnabled && TextUtils.equals(source, "home")) {
                        if (adLayoutType == 1) {
                            success = AppLauncher.openUrl(getApplicationContext(), theme.downloadUrl, "theme_detail_1x1");
                        } else if (adLayoutType == 2) {
                            success = AppLauncher.openUrl(getApplicationContext(), theme.downloadUrl, "theme_detail_2x2");
                        } else {
                            success = false;
                        }
                    } else if (AppConfig2.directDownloadEnabled) {
                        isDirectDownload = true;

                        if (fromLayout == 17
                             || fromLayout == 18) {
                            // The category tap is logged right after openUrl, whatever it returns.
                            success = AppLauncher.openUrl(getApplicationContext(), theme.downloadUrl, "store_category");
                            Analytics.Params params = Analytics.newParams()
                                            .putParam("category_detail_download", "1");
                            TraceLogger.logEvent(AppHelper.getContext(), "tab_category", "tab_change", "category", params);
                        } else{
                            success = AppLauncher.openUrl(getApplicationContext(), theme.downloadUrl, "Detail2");
                        }
                    } else {
                        success = isDetailDownload(theme.downloadUrl);
                    }
                    // Only a successful launch is reported and closes the screen; a failure leaves
                    // it open with a snackbar.
                    if (!success) {
                        showSnackbar(R.string.error_start_activity_url);
                    } else {
                        ThemeAnalytics.reportDownload(this, "detail", theme.key, theme.name);
                        supportFinishAfterTransition();
                    }

                    // Logged whether or not the launch succeeded.
                    Analytics.Params params = Analytics.newParams();
                    params.putParam("n", itemName);
                    params.putParam("from", sourceFrom);
                    if (categoryName != null) {
                        params.putParam("s", categoryName);
                        params.putParam("i", String.valueOf(position));
                    }
                    // Push opens log the push id; other sources log the ad layout, the
                    // direct-download flag and the author.
                    if ("notify".equalsIgnoreCase(sourceFrom)) {
                        params.putParam("push_id", String.valueOf(pushType));
                    } else {
                        params.putParam("homeADLayout", String.valueOf(adLayoutType));
                        params.putParam("isDirectDownload", String.valueOf(isDirectDownload));
                        if (theme.author != null) {
                            params.putParam("author", theme.author.name);
                        }
                    }
                    // Two events are sent: an item event keyed by pendingName and the detailed
                    // download event.
                    TraceLogger.logItemEvent(this, getPageName2(), "download", "item",
                            Analytics.newParams().putParam("n", pendingName));
                    TraceLogger.logEvent(this, getPageName2(), "download", "item", params);
                    addToWishlist();
                }
            }
        } else if (isDesignerShown() && (v.equals(avatarImage) || v.equals(authorText))) {
            // The same designer as the one already shown means returning to it, so the screen
            // dismisses instead of stacking another DesignerActivity.
            if (designer != null && theme.author != null
                    && TextUtils.equals(designer.key, theme.author.key)) {
                dismissWithAnimation();
            } else if (theme != null && theme.author != null) {
                TraceLogger.logEvent(this, "theme_detail", "designer", "item", Analytics.newParams()
                        .putParam("n", theme.author.name)
                        .putParam("from",sourceFrom));
                startActivity(DesignerActivity.createIntent(this, theme.author));
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Only the legacy store sets the rate-dialog source on close.
        if (!AppConfig2.newStoreEnabled) {
            RateDialogManager.getInstance().setSource("rate_hide_theme_detail");
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag check must stay identical to the one in onStop so registration and
        // unregistration always pair up.
        if (AppConfig2.newStoreEnabled && AppConfig2.packThemeEnabled) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED");
            intentFilter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED");
            // One receiver instance is kept across start and stop so onStop unregisters the same
            // object.
            if (downloadReceiver == null) {
                downloadReceiver = new DownloadStatusReceiver();
            }
            // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppConfig2.newStoreEnabled && AppConfig2.packThemeEnabled) {
            // After this, status broadcasts are missed until onStart, and loadBannerAd is not
            // called again on restart.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
        }
    }
}
