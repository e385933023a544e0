/*
 * Base screen for showing one downloadable item in detail. onCreate inflates a shared layout,
 * reads the source and push extras, and wires the download, designer and back controls. Subclasses
 * supply the item data through bindDetail or bindItem, and the ad and page settings through the
 * abstract getters. After creation the info panel slides in from the bottom, onStart logs a
 * content-view event and shows or hides the banner ad, and onResume logs a page-show event.
 * Leaving by the back key or the back button first slides the content down and only then finishes.
 */
package com.bralerix.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.ad.AdEventListener;
import com.bralerix.ad.AdHelper;
import com.bralerix.ad.CombineBannerAdView;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.SwipeBackLayout;
import com.bralerix.widget.transform.CropCircleTransformation;
import com.qisiemoji.inputmethod.R;

public abstract class BaseDetailActivity<T> extends BaseActivity implements View.OnClickListener {

    protected AppCompatTextView authorText;
    protected AppCompatButton downloadButton;
    /**
     * Event parameters built in the first onStart and reused by every later content-view event and
     * by addToWishlist; if addToWishlist runs before any onStart, it passes null.
     */
    protected Bundle fbParams;
    protected RatioImageView previewImage;
    protected AppCompatImageView avatarImage;
    protected View designerLayout;
    /**
     * Only read in onResume, as the item name of the tracked show event; nothing in this class
     * assigns it.
     */
    protected String pendingName;
    protected String itemName;
    /**
     * Where the screen was opened from, taken from the key_source extra.
     */
    protected String sourceFrom;
    /**
     * Push id from the key_push extra, 0 when absent; it is reported only when sourceFrom is
     * notify.
     */
    protected int pushType;
    private CoordinatorLayout rootLayout;
    private View contentContainer;
    private View infoLayout;
    private CombineBannerAdView bannerAd;

    /**
     * Configures the banner with the subclass's ad getters and then loads it. The listener reports
     * opens and clicks under the details page, tagged with getSourcePage(). Returns at once when
     * the layout has no banner view.
     */
    private void loadBannerAd() {
        if (bannerAd == null) return;
        bannerAd.setPlacementId("935")
                .setAdSourceId(getAdKeyword())
                .setAdUnitId(getAdCategory())
                .setAdTag(getAdSize())
                .setAdType(getAdPosition())
                .setHideKeyboardOnClick(false)
                .setListener(new AdEventListener() {
                    @Override
                    public void onAdOpened() {
                        TraceLogger.logEvent(getApplicationContext(), "details",
                                "ad_show", "page",
                                Analytics.newParams().putParam("from", getSourcePage()));
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {
                        TraceLogger.logEvent(getApplicationContext(), "details",
                                "ad_click", "page",
                                Analytics.newParams().putParam("from", getSourcePage()));
                    }
                }).loadAd();
    }

    /**
     * Called from onPostCreate, after onCreate has looked up infoLayout, which the animation is
     * attached to.
     */
    private synchronized void playSlideInAnimation() {
        final Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideInAnimation.setInterpolator(new FastOutSlowInInterpolator());
        infoLayout.setAnimation(slideInAnimation);
        slideInAnimation.start();
    }

    /**
     * Records the item's name and sets the download button: disabled with the downloaded look when
     * item.pkgName is installed, enabled with the download label otherwise. A null item leaves
     * both the name and the button unchanged.
     */
    protected synchronized void bindItem(Context context, Item item) {
        if (item != null) {
            itemName = item.name;
            if (PackageUtils.isPackageInstalled(context, item.pkgName)) {
                downloadButton.setEnabled(false);
                downloadButton.setText(R.string.group_name_down);
                downloadButton.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
            } else {
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.download);
                downloadButton.setBackgroundResource(R.drawable.btn_primary_background);
            }
        }
    }

    /**
     * Stores the name and loads the preview only when shouldShowPreview allows it. Shows the
     * designer name and a circular avatar only when the designer row is enabled and a designer is
     * given. Then it sets the download button by the same installed-package rule as bindItem.
     */
    protected void bindDetail(Context context, String name, String previewImage, String pkgName, Designer designer) {
        this.itemName = name;
        if (shouldShowPreview()) {
            // The source image is kept in Glide's disk cache, and the placeholder colour also
            // stands in when loading fails.
            Glide.with(this)
                    .load(previewImage)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(BaseDetailActivity.this.previewImage);
        }

        // With the designer row hidden or no designer given, the author text and avatar keep
        // whatever the layout had.
        if (isDesignerShown() && designer != null) {
            authorText.setText(getString(R.string.theme_designer_name, designer.name));
            Glide.with(this).load(designer.icon)
                    .asBitmap()
                    .placeholder(R.color.image_place_holder)
                    .dontAnimate()
                    .transform(
                            new CropCircleTransformation(this)
                    )
                    .into(avatarImage);
        }

        if (PackageUtils.isPackageInstalled(context, pkgName)) {
            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.group_name_down);
            downloadButton.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        } else {
            downloadButton.setEnabled(true);
            downloadButton.setText(R.string.download);
            downloadButton.setBackgroundResource(R.drawable.btn_primary_background);
        }
    }

    protected abstract void loadContent(String name);

    /**
     * The fade transition is set before super.finish, so it applies to this screen closing.
     */
    @Override
    public void finish() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

    protected abstract String getAdKeyword();

    protected abstract String getAdCategory();

    protected abstract boolean isDesignerShown();

    protected abstract String getAdSize();

    protected abstract int getAdPosition();

    @Override
    public View getRootView() {
        // The coordinator layout found in onCreate; null before onCreate has run.
        return rootLayout;
    }

    protected abstract String getSourcePage();

    protected abstract String getPageName2();

    @Override
    public void onBackPressed() {
        // The back key goes through the slide-down animation instead of closing at once.
        dismissWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_category_item_detail);

        sourceFrom = getIntent().getStringExtra("key_source");
        pushType = getIntent().getIntExtra("key_push", 0);
        // An absent or empty source is recorded as "unknown", so the analytics events always carry
        // a from value.
        if (TextUtils.isEmpty(sourceFrom)) {
            sourceFrom = "unknown";
        }
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.layout_main);
        contentContainer = findViewById(R.id.container);
        infoLayout = findViewById(R.id.layout_info);
        View backButton = findViewById(R.id.btn_back);
        previewImage = (RatioImageView) findViewById(R.id.image_preview);
        // Preview visibility follows shouldShowPreview, the same check bindDetail uses before
        // loading an image.
        previewImage.setVisibility(shouldShowPreview() ? View.VISIBLE : View.GONE);
        designerLayout = findViewById(R.id.layout_designer);
        avatarImage = (AppCompatImageView) findViewById(R.id.image_avatar);
        authorText = (AppCompatTextView) findViewById(R.id.text_author);
        downloadButton = (AppCompatButton) findViewById(R.id.button_download);
        bannerAd = (CombineBannerAdView) findViewById(R.id.combine_ad_banner_view);

        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        // Clicks on the download button, avatar and author go to onClick, which a concrete
        // subclass must define, because this abstract class implements the listener without
        // defining it.
        downloadButton.setOnClickListener(this);

        // The avatar and author get click handlers only when the designer row is visible.
        if (isDesignerShown()) {
            designerLayout.setVisibility(View.VISIBLE);
            avatarImage.setOnClickListener(this);
            authorText.setOnClickListener(this);
        } else {
            designerLayout.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        playSlideInAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // itemName holds what bindItem or bindDetail last stored, or null if neither has run yet.
        Analytics.Params params = Analytics.newParams();
        params.putParam("from", sourceFrom);
        params.putParam("n", itemName);
        // The push id is added only for screens opened from a notification, matched without regard
        // to case.
        if ("notify".equalsIgnoreCase(sourceFrom)) {
            params.putParam("push_id", String.valueOf(pushType));
        }
        // Two show events go out: a tracked one named by pendingName, and a logged one carrying
        // the source, the item name and the optional push id.
        TraceLogger.trackEvent(this, getPageName2(), "show", "item",
                Analytics.newParams().putParam("n", pendingName));
        TraceLogger.logEvent(this, getPageName2(), "show", "item", params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built only on the first start, so the page name and item name captured then are reused
        // on every later start.
        if (fbParams == null) {
            fbParams = new Bundle();
            fbParams.putString("fb_content_type", getPageName());
            fbParams.putString("fb_content_id", getItemName());
        }
        EventLogger.getInstance().logEvent("fb_mobile_content_view", fbParams, 2);
        // The ad name depends on the concrete subclass; any other subclass passes null to
        // isAdEnabled.
        String adName = null;
        if (this instanceof ThemeDetailActivity) {
            adName = "theme_detail_banner";
        } else if (this instanceof EmojiDetailActivity) {
            adName = "emoji_detail_banner";
        }
        if (AdHelper.getInstance().isAdEnabled(getApplicationContext(), adName)) {
            bannerAd.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            bannerAd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The banner is hidden, not released; the next onStart loads it again when ads are
        // enabled.
        if (bannerAd != null) {
            bannerAd.hideAd();
        }
    }

    protected boolean shouldShowPreview() {
        return true;
    }

    /**
     * Slides the content container down by the info panel's height over the platform's medium
     * animation time. The screen finishes only when that animation ends, so it stays open until
     * the slide completes.
     */
    synchronized void dismissWithAnimation() {
        contentContainer.animate()
                .translationY(infoLayout.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        supportFinishAfterTransition();
                    }
                })
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new FastOutSlowInInterpolator())
                .start();
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    /**
     * Reuses the content-view parameters, so the wishlist event names the same page and item.
     */
    protected void addToWishlist() {
        EventLogger.getInstance().logEvent("fb_mobile_add_to_wishlist", fbParams, 2);
    }
}
