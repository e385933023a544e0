/*
 * Shows one designer's profile above a grid of their themes, under an app bar that collapses as
 * the list scrolls. The launching intent carries either a parcelable Designer or only its key.
 * onPostCreate binds whatever designer it received, then fetches the designer and their themes
 * from the server. bindDesigner fills the header and loads the avatar and cover through Glide.
 * onOffsetChanged cross-fades the header into the toolbar avatar and title. Tapping a theme either
 * starts a direct download or opens the theme detail screen, and user actions are logged through
 * TraceLogger.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;

import retrofit2.Call;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeAnalytics;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.ThemeAdapter;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.StringUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.bralerix.widget.transform.CropCircleTransformation;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;

/**
 * Registers itself as the app bar offset listener in onCreate and removes itself in onDestroy.
 */
public class DesignerActivity extends ToolBarActivity implements AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout appBarLayout;

    // Main content
    private UltimateRecyclerView recyclerView;

    // Top section
    private AppCompatImageView topImage;
    private AppCompatImageView avatarImage;
    private AppCompatTextView titleText;
    private AppCompatTextView descriptionText;
    private AppCompatTextView linkText;

    // Collapsed toolbar section
    private AppCompatImageView toolbarAvatar;
    private AppCompatTextView toolbarTitle;

    // Designer parameters
    private String designerKey;

    /**
     * Records whether the title fade-in has started, so fadeView runs only when progress crosses
     * 0.9 and not on every offset change.
     */
    private boolean toolbarTitleShown;

    /**
     * One Glide target feeds the circle-cropped avatar to both the header avatar and the toolbar
     * avatar, so a single download fills both.
     */
    private SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            avatarImage.setImageBitmap(bitmap);
            toolbarAvatar.setImageBitmap(bitmap);
        }
    };

    public static Intent createIntent(Context context, Designer designer) {
        Intent intent = new Intent(context, DesignerActivity.class);
        // onPostCreate reads this same "key_designer" extra back.
        intent.putExtra("key_designer", designer);
        return intent;
    }

    public static void fadeView(View view, long duration, int visibility) {
        // Only alpha is animated and visibility itself is never set, so a faded view keeps its
        // place in the layout. Any value other than VISIBLE fades to 0.
        float value = (visibility == View.VISIBLE) ? 1.0f : 0.0f;
        view.animate().alpha(value).setDuration(duration).start();
    }

    /**
     * Bind designer.
     */
    private void bindDesigner(final Designer designer) {
        // setTitle is overridden below to also write toolbarTitle, so this also fills the
        // collapsed toolbar text.
        setTitle(designer.name);

        titleText.setText(designer.name);
        descriptionText.setText(designer.description);
        // The underline spans the whole link. When the link is empty, a fixed page address is
        // shown instead, and the click handler below falls back to the same address.
        if (!TextUtils.isEmpty(designer.link)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(designer.link);
            builder.setSpan(new UnderlineSpan(), 0, designer.link.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            linkText.setText(builder);
        } else {
            linkText.setText("https://www.facebook.com/ExamplePage");
        }
        // The colour placeholder shows until the bitmap arrives. The avatar is cropped to a
        // circle, and SOURCE caches the downloaded original rather than the transformed result.
        Glide.with(this)
                .load(designer.icon)
                .asBitmap()
                .placeholder(R.color.image_place_holder)
                .transform(new Transformation[]{new CropCircleTransformation(this)})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageTarget);

        // The cover loads only when present; otherwise topImage keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(designer.cover)) {
            Glide.with(this)
                    .load(designer.cover)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(topImage);
        }

        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = designer.link;
                if (TextUtils.isEmpty(designer.link)) {
                    url = "https://www.facebook.com/ExamplePage";
                }
                // When openUrl reports failure, a snackbar shows the error. The click is logged
                // either way.
                if (!openUrl(url)) {
                    showSnackbar(R.string.error_start_activity_url);
                }
                TraceLogger.logEventSimple(DesignerActivity.this, "designer_page", "link", "item");
            }
        });
    }

    /**
     * Load designer from server.
     */
    private void loadDesigner(String designerKey) {
        final String key = designerKey;
        Call<ResultData<Designer>> call = null;
        // OEM builds ask the channel-specific endpoint with a fixed channel string; all other
        // builds use the plain endpoint.
        if (AppConfig2.OEM_BUILD) {
            call = RequestManager.getInstance().getDefaultApi().getDesignerForChannel(key, "OEM_CHANNEL_01");
        } else {
            call = RequestManager.getInstance().getDefaultApi().getDesigner(designerKey);
        }
        // Only success is handled here, so errors fall to ResponseCallback's own handling. The
        // header then keeps whatever was bound from the intent, if anything.
        call.enqueue(new RequestManager.ResponseCallback<ResultData<Designer>>() {
            @Override
            public void onSuccess(Response<ResultData<Designer>> call, final ResultData<Designer> response) {
                bindDesigner(response.data);
            }
        });
        // Handed to addTask, as the themes call is in loadThemes.
        addTask(call);
    }

    /**
     * Load themes from server.
     */
    private void loadThemes(final String designerKey) {
        final String key = designerKey;
        Call<ResultData<ThemeList>> call = null;
        if (AppConfig2.OEM_BUILD) {
            call = RequestManager.getInstance().getDefaultApi().getDesignerThemesForChannel(key, "OEM_CHANNEL_01");
        } else {
            call = RequestManager.getInstance().getDefaultApi().getDesignerThemes(designerKey);
        }
        // Results are appended to the ThemeAdapter set in onCreate, and the cast depends on that
        // adapter.
        call.enqueue(new RequestManager.ResponseCallback<ResultData<ThemeList>>() {
            @Override
            public void onSuccess(Response<ResultData<ThemeList>> call, final ResultData<ThemeList> response) {
                ((ThemeAdapter) recyclerView.getAdapter()).addThemes(response.data.themeList);
            }

            // Each error path replaces the list with an empty view whose click re-enters
            // loadThemes, which enqueues a fresh call, and then shows progress again.
            @Override
            public void onClientError(Response<ResultData<ThemeList>> call,
                                      RequestManager.Error error, String message) {
                super.onClientError(call, error, message);
                recyclerView.showEmptyView(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadThemes(designerKey);
                        recyclerView.showProgress();
                    }
                });
            }

            @Override
            public void onServerError(Response<ResultData<ThemeList>> call, String message) {
                super.onServerError(call, message);
                recyclerView.showEmptyView(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadThemes(designerKey);
                        recyclerView.showProgress();
                    }
                });
            }

            @Override
            public void onNetworkError(IOException exception) {
                super.onNetworkError(exception);
                // Network failures carry no server message, so a local string is shown instead.
                recyclerView.showEmptyView(getString(R.string.connection_error_network),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadThemes(designerKey);
                                recyclerView.showProgress();
                            }
                        });
            }
        });
        addTask(call);
    }

    /**
     * The App bar offset changed.
     *
     * @param appBarLayout The app bar.
     * @param offset       The new offset position.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Progress runs from 0 (expanded) to 1 (collapsed). For example, offset -270 with a range
        // of 300 gives 0.9, so the header alpha becomes 0.1 and the toolbar title fades in.
        float progress = Math.abs(offset) / (float) totalScrollRange;

        // Gradual change between the top section and the collapsed toolbar
        findViewById(R.id.layout_main).setAlpha(1 - progress);

        // Show the toolbar avatar only when fully collapsed
        if (StringUtils.isFloatEqual(progress, 1.0f)) {
            toolbarAvatar.setVisibility(View.VISIBLE);
        } else {
            toolbarAvatar.setVisibility(View.INVISIBLE);
        }

        // At 0.9 or more, the list's elevation is dropped to 0 so it sits flat under the collapsed
        // toolbar. Below that, the card elevation is restored.
        if (progress >= 0.9f) {
            if (!toolbarTitleShown) {
                fadeView(toolbarTitle, 200, View.VISIBLE);
                toolbarTitleShown = true;
            }
            ViewCompat.setTranslationZ(recyclerView, 0f);
        } else {
            if (toolbarTitleShown) {
                fadeView(toolbarTitle, 200, View.INVISIBLE);
                toolbarTitleShown = false;
            }
            ViewCompat.setTranslationZ(recyclerView, getResources().getDimensionPixelSize(R.dimen.card_view_elevation));
        }
    }

    @Override
    public String getPageName() {
        return "Designer";
    }

    @Override
    public String getItemName() {
        // Returns the designer key, which stays null until onPostCreate sets it.
        return designerKey;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_designer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The built-in title is hidden because toolbarTitle shows the name with its own fade.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        topImage = (AppCompatImageView) findViewById(R.id.top_image);
        avatarImage = (AppCompatImageView) findViewById(R.id.image_avatar);
        titleText = (AppCompatTextView) findViewById(R.id.text_title);
        descriptionText = (AppCompatTextView) findViewById(R.id.text_description);
        linkText = (AppCompatTextView) findViewById(R.id.text_link);

        toolbarAvatar = (AppCompatImageView) findViewById(R.id.image_toolbar_avatar);
        toolbarTitle = (AppCompatTextView) findViewById(R.id.text_toolbar_title);

        recyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);

        // The transition name ties the avatar to the shared element of the launching screen.
        // supportFinishAfterTransition on back reverses the animation.
        ViewCompat.setTransitionName(avatarImage, getString(R.string.share_element_image_avatar));
        appBarLayout.addOnOffsetChangedListener(this);

        // The same span count goes to both the grid manager and the adapter, so the adapter can
        // lay items out for that width.
        final int span = getResources().getInteger(R.integer
                .recycler_view_grid_layout_manager_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, span);
        recyclerView.setLayoutManager(layoutManager);
        ThemeAdapter themeAdapter = new ThemeAdapter(this, span);
        themeAdapter.setActionListener(
                new ThemeAdapter.OnThemeActionListener() {
                    @Override
                    public void onThemeClick(View view, Theme theme, int position) {
                        boolean isDirectDownload = false;
                        // A direct download needs three things: the build flag, the remote
                        // "download_theme_directly" setting equal to "1" (it defaults to "0"), and
                        // a non-empty download URL. Otherwise the detail screen opens with the
                        // theme's author.
                        if (AppConfig2.DIRECT_DOWNLOAD_ENABLED && "1".equals(
                                FeatureConfigManager.getInstance().getString("download_theme_directly", "0"))
                                && !TextUtils.isEmpty(theme.downloadUrl)) {
                            isDirectDownload = true;
                            AppLauncher.startDownload(view.getContext().getApplicationContext(), theme.downloadUrl, "Direct1");
                        } else {
                            startActivity(ThemeDetailActivity.createIntentWithThemeDesigner(
                                    view.getContext().getApplicationContext(), theme,
                                    theme.author, "designer_page"));
                        }
                        TraceLogger.logUserEventWithParams(DesignerActivity.this, "category", "card", "item",
                                Analytics.newParams()
                                        .put("n", theme.name)
                                        .put("isDirectDownload", String.valueOf(isDirectDownload))
                                        .put("n", theme.name));
                    }

                    @Override
                    public void onThemeDownload(View view, Theme theme, int position) {
                        Context context = DesignerActivity.this;
                        // A download is attempted only when a URL exists. If the URL is missing or
                        // tryStartDownload fails, the detail screen opens instead, and only
                        // successful downloads are reported to ThemeAdapter analytics.
                        boolean isDownloaded = !TextUtils.isEmpty(theme.downloadUrl) && AppLauncher.tryStartDownload(context, theme.downloadUrl);
                        if (isDownloaded) {
                            ThemeAnalytics.reportDownload(DesignerActivity.this, "designer", theme.key, theme.name);
                        } else {
                            startActivity(ThemeDetailActivity.createIntentWithTheme(DesignerActivity.this, theme, "designer_page"));
                        }
                        TraceLogger.logEventWithExtraKey(context, "category", "download", "item", "n", theme.name);
                    }
                });
        recyclerView.setAdapter(themeAdapter);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so no offset callbacks reach views being
        // torn down.
        appBarLayout.removeOnOffsetChangedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Runs the shared-element exit; super is still called, and its result is returned.
            supportFinishAfterTransition();
            TraceLogger.logEventSimple(this, "designer_page", "back", "item");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With a parcelable designer the header fills at once. With only a key it stays empty
        // until loadDesigner returns.
        Designer designer = getIntent().getParcelableExtra("key_designer");
        if (designer == null) {
            designerKey = getIntent().getStringExtra("key_designer_key");
        } else {
            designerKey = designer.key;
            bindDesigner(designer);
        }

        // An empty or missing key shows the empty-data view with no retry listener, and no request
        // is sent.
        if (!TextUtils.isEmpty(designerKey)) {
            recyclerView.showProgress();
            loadDesigner(designerKey);
            loadThemes(designerKey);
        } else {
            recyclerView.showEmptyView(
                    getString(R.string.empty_data), null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TraceLogger.logEventSimple(this, "designer_page", "show", "item");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Relies on toolbarTitle being set in onCreate; bindDesigner is reached only from
        // onPostCreate or from network callbacks after it.
        toolbarTitle.setText(title);
    }
}
