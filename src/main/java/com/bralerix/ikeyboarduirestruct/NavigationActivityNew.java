/*
 * Runs the home screen: a bottom navigation bar switches between store, news and settings
 * fragments, which showFragment swaps by hiding the others. onCreate reads the push and source
 * extras, reports analytics, starts ads and audio, checks Play services and builds the bar. On a
 * fresh start, handleLaunchIntent turns the intent extras into a tab and sub-tab. onResume checks
 * setup again and then either posts a pending dialog 3 seconds later or asks for missing
 * permissions; onPause cancels that post and sets the shared DialogManager.paused flag. An
 * asynchronous billing query recreates the activity once a remove-ads purchase is found.
 */
package com.bralerix.ikeyboarduirestruct;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.application.PermissionConfig;
import com.bralerix.billing.IabHelper;
import com.bralerix.billing.IabResult;
import com.bralerix.billing.Inventory;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeNotifier;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.model.app.Item;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.news.data.NewsUtils;
import com.bralerix.news.manager.NewsPagerStats;
import com.bralerix.news.config.NewsConfig;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.ItemStatistics;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.fragment.HotWordFragment;
import com.bralerix.ui.fragment.KikaStoreFragment;
import com.bralerix.ui.fragment.MineFragment;
import com.bralerix.util.AdUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.HashSet;
import java.util.Set;

public class NavigationActivityNew extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private CoordinatorLayout rootLayout;
    /**
     * The three fragments are found by their class-name tag in onCreate, so fragments the system
     * brings back after recreation are reused instead of being added a second time; otherwise
     * onNavigationItemSelected creates them lazily.
     */
    private KikaStoreFragment storeFragment;
    private HotWordFragment newsFragment;
    private MineFragment settingsFragment;

    private BottomNavigationView bottomNavigation;

    private boolean fromSilentPush = false;
    private String silentPushCount;
    private String silentPushText;
    /**
     * Taken from the "key_source" extra and set to "other" when empty; the "setup" value drives
     * the account flow that opens the store.
     */
    private String source;

    private Handler handler = new Handler();
    /**
     * Holds the elapsedRealtime of the last permission check; 0 means no check yet in this
     * instance.
     */
    private long lastPermissionCheckTime = 0L;

    @Override
    public String getPageName() {
        return "HomeActivity_New";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSilentPush = getIntent().getBooleanExtra("from_silent_push", false);
        silentPushCount = getIntent().getStringExtra("from_silent_push_count");
        silentPushText = getIntent().getStringExtra("from_silent_push_text");
        source = getIntent().getStringExtra("key_source");
        // A silent-push click is counted and reported only when no explicit source came with the
        // intent; AdUtils.setCount is reset to 0 in that case.
        if (fromSilentPush && TextUtils.isEmpty(source)) {
            AdUtils.setCount(getApplicationContext(), 0);
            Analytics.Params params = Analytics.newParams();
            params.putParam("count", silentPushCount);
            params.putParam("text", silentPushText);
            TraceLogger.reportEvent(this, "push_notification", "click", "item", params);
        }
        try {
            // Removes notification 1101 on entry; any failure is only printed, so the screen still
            // opens.
            NotificationManagerCompat.from(getApplicationContext()).cancel(1101);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_navigation_new);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);
        FragmentManager manager = getSupportFragmentManager();
        storeFragment = (KikaStoreFragment) manager.findFragmentByTag(KikaStoreFragment.class.getName());
        newsFragment = (HotWordFragment) manager.findFragmentByTag(HotWordFragment.class.getName());
        settingsFragment = (MineFragment) manager.findFragmentByTag(MineFragment.class.getName());

        // The purchase check runs only in new-layout mode; it may start an asynchronous inventory
        // query whose listener can recreate this activity.
        if (!AppConfig2.useOldLayout) {
            checkPurchaseStatus();
        }
        if (TextUtils.isEmpty(source)) {
            source = "other";
        }
        AdManager.getInstance(getApplicationContext()).initMobileAds(this);
        AudioHapticManager.getInstance().initialize();

        // When the result is not SUCCESS, the follow-up calls run only if the second check on the
        // code passes. Play services offer no resolution screen for some codes (null).
        int resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            // The resolution intent can be null for codes that have no resolution screen, so it is
            // started only if it exists and the error is one the user can resolve.
            Intent resolution = GoogleApiAvailabilityLight.getInstance().getErrorResolutionIntent(this, resultCode, null);
            if (GoogleApiAvailabilityLight.getInstance().isUserResolvableError(resultCode) && resolution != null) {
                startActivity(resolution);
            }
        }

        initBottomNavigation();
        // Routing from the intent happens only on a fresh create; after recreation
        // onRestoreInstanceState selects the tab instead.
        if (savedInstanceState == null) {
            handleLaunchIntent();
        }

        Intent intent = getIntent();
        int pubId = intent.getIntExtra("pub_id", -1);
        int pageId = intent.getIntExtra("open_page", -1);
        String newsType = intent.getStringExtra("newsType");
        // Push analytics need both pub_id and open_page. The pending-reload flag set here stays on
        // until onDestroy clears it, and redirectToSetupWithPush passes it on as "from_gcm_push".
        if (pubId != -1 && pageId != -1) {
            ((KeyboardPrefs) ServiceManager.getService(
                    ServiceCreator.SERVICE_SETTING)).setPendingReload(true);
            DialogManager.getInstance().fromPush = true;
            Analytics.Params params = Analytics.newParams();
            params.putParam("push_id", String.valueOf(pubId));
            params.putParam("page_id", String.valueOf(pageId));
            if (!TextUtils.isEmpty(newsType)) {
                params.putParam("news_type", newsType);
            }
            params.putParam("is_pull", String.valueOf(intent.getIntExtra(
                    "is_pull", 0)));
            if (intent.hasExtra("news_id")) {
                params.putParam("news_id", String.valueOf(
                        intent.getIntExtra("news_id", 0)));
            }
            TraceLogger.reportTech(this, "push", "source", "tech", params);
            TraceLogger.markAutoCorrect(AppHelper.getContext(),
                    "core_count_notification_click");
            EventLogger.getInstance().logEvent("push_message_source", params.getBundle(), 2);
        }

        if (intent.getBooleanExtra("ACTION_OPEN_DRAWER", false)) {
            // Tab 2 maps to the settings item in selectTab.
            selectTab(2);
        }

        Analytics.Params params = Analytics.newParams();
        params.putParam("source", source);
        if (fromSilentPush) {
            DialogManager.getInstance().fromPush = true;
            params.putParam("push", "1");
            params.putParam("count", silentPushCount);
            params.putParam("text", silentPushText);
        }
        TraceLogger.reportPage(this, "app_menu", "enter", "page", params);
        EventLogger.getInstance().logEvent("app_menu_enter", params.getBundle(), 2);
        TraceLogger.markAutoCorrect(this, "core_count_mainapp_entrance");
        ThemeManager.getInstance().notifyFontListener((ThemeNotifier.FontListener) null);
        if ("1".equals(FeatureConfigManager.getInstance().getString(
                "detail_ad_admob", "0")) && !AppConfig2.noAds) {
            AdManager.getInstance(AppHelper.getContext())
                    .schedulePreload(AppConfig2.detailAdId);
        }
        // With an enabled account the bar is hidden and settings is forced as the only visible
        // page; a "setup" source also places the setup-finish background on top.
        if (AccountManager2.getInstance().isEnabled()) {
            bottomNavigation.setVisibility(View.GONE);
            bottomNavigation.setSelectedItemId(R.id.item_settigns);
            if (TextUtils.equals(source, "setup")) {
                showSetupFinishBackground();
            }
        } else {
            NewsUtils.refreshNews("layout_app_news");
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Selects the store tab first so storeFragment is on screen, then restores the inner tab
        // index stored by onSaveInstanceState.
        selectTab(0);
        if (storeFragment != null) {
            storeFragment.setCurrentTab(savedInstanceState.getInt("key_tab_current"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (storeFragment != null) {
            // endPageLog returns the store's current inner tab, which is saved under
            // "key_tab_current".
            int tab = storeFragment.endPageLog();
            outState.putInt("key_tab_current", tab);
        }
    }

    @Override
    protected void onDestroy() {
        ((KeyboardPrefs) ServiceManager.getService(
                ServiceCreator.SERVICE_SETTING)).setPendingReload(false);
        DialogManager.getInstance().release();
        super.onDestroy();
        if (Font.isSupport()) {
            Font.getInstance().setFontPackChangeFontCallBack(null);
        }
        try {
            Glide.get(AppHelper.getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppHelper.destroyIabHelper2();
        AdManager.getInstance(AppHelper.getContext()).cancelPreload();
        AdManager.getInstance(AppHelper.getContext()).cleanExpiredCache();
        ItemStatistics.flushCounts();
        // showPermissionDialogIfNeeded does nothing until this preference is true, so the
        // permission prompt can appear only after a first session has been destroyed. For example,
        // on the first launch onResume skips the prompt; on the next launch it may show.
        PrefUtils.putBoolean(this, "avoid_permission_dialog_in_navigation",
                true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; tab routing, source and push fields from onCreate
        // are not evaluated again for the new intent.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
        RateDialogManager.getInstance().dismissDialog();
        // Removes the delayed dialog so it cannot run while paused; the paused flag set next is
        // read by onResume to decide whether to schedule the dialog again.
        handler.removeCallbacks(deferredTask);
        DialogManager.getInstance().paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the store after any permission result, granted or not, when the account is enabled
        // and the source is "setup".
        if (AccountManager2.getInstance().isEnabled()
                && TextUtils.equals(source, "setup")) {
            openStoreAndFinish();
        }
    }

    private Runnable deferredTask = new Runnable() {
        @Override
        public void run() {
            DialogManager.getInstance().showPendingDialog(NavigationActivityNew.this);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The setup check can send the user back to the wizard on every resume. pendingDialog
        // becomes true only when the check applies, setup is done and DialogManager.paused is
        // false; onPause sets paused to true and nothing in this class sets it back.
        if (DialogManager.shouldCheckSetup(this)) {
            if (!DialogManager.isSetupDone(getApplicationContext())) {
                redirectToSetupWithPush();
                finish();
                return;
            }

            if (!DialogManager.getInstance().paused) {
                DialogManager.getInstance().pendingDialog = true;
            } else {
                DialogManager.getInstance().pendingDialog = false;
            }
        } else {
            DialogManager.getInstance().pendingDialog = false;
        }

        if (DialogManager.getInstance().pendingDialog) {
            // Removing the callback before posting keeps at most one 3-second dialog post queued.
            handler.removeCallbacks(deferredTask);
            handler.postDelayed(deferredTask, 3000);
        } else if (!DialogManager.shouldCheckSetup(getApplicationContext())
                && !showPermissionDialogIfNeeded()
                && AccountManager2.getInstance().isEnabled()
                && TextUtils.equals(source, "setup")) {
            openStoreAndFinish();
        }
        RateDialogManager.getInstance().checkRate(this);
        RateDialogManager.getInstance().clearSource();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.getInstance(AppHelper.getContext()).cleanExpiredCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Maps 0 to store, 1 to news (only if the menu has a news item) and 2 to settings; other
     * values, or a bar not yet built, are ignored. Setting the selected item runs
     * onNavigationItemSelected, which creates the fragment.
     */
    private void selectTab(int tab) {
        if (bottomNavigation != null) {
            switch (tab) {
                case 0:
                    bottomNavigation.setSelectedItemId(R.id.item_store);
                    break;
                case 1:
                    if (bottomNavigation.getMenu().findItem(R.id.item_news)
                            != null) {
                        bottomNavigation.setSelectedItemId(R.id.item_news);
                    }
                    break;
                case 2:
                    bottomNavigation.setSelectedItemId(R.id.item_settigns);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides every known fragment, sets each fragment's visible hint to whether it is the target,
     * then shows the target, adding it under its class-name tag if needed. commitAllowingStateLoss
     * allows calls after state has been saved, and executePendingTransactions applies the change
     * at once, so isAdded and isHidden are current for the next tap.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (storeFragment != null) {
            transaction.hide(storeFragment);
        }
        if (newsFragment != null) {
            if (fragment instanceof HotWordFragment) {
                newsFragment.setUserVisibleHint(true);
            } else {
                newsFragment.setUserVisibleHint(false);
            }
            transaction.hide(newsFragment);
        }
        if (settingsFragment != null) {
            if (fragment instanceof MineFragment) {
                settingsFragment.setUserVisibleHint(true);
            } else {
                settingsFragment.setUserVisibleHint(false);
            }
            transaction.hide(settingsFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.content, fragment, fragment.getClass().getName()).show(fragment).commitAllowingStateLoss();
        }
        manager.executePendingTransactions();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_store:
                if (storeFragment == null) {
                    storeFragment = new KikaStoreFragment();
                }
                showFragment(storeFragment);
                trackButtonClick("store");
                break;
            case R.id.item_news:
                if (newsFragment == null) {
                    newsFragment = HotWordFragment.newInstance(source);
                }
                // Tapping news while it is already shown is logged as a refresh and leaves the
                // fragments unchanged.
                if (!newsFragment.isAdded() || newsFragment.isHidden()) {
                    showFragment(newsFragment);
                    trackButtonClick("news");
                } else {
                    trackButtonClick("refresh");
                }
                break;
            case R.id.item_settigns:
                if (settingsFragment == null) {
                    settingsFragment = new MineFragment();
                }
                showFragment(settingsFragment);
                trackButtonClick("mine");
                break;
            default:
                break;
        }
        // Each selection marks either news or other as selected in NewsPagerStats.
        if (item.getItemId() != R.id.item_news) {
            NewsPagerStats.getInstance().setOtherSelected(true);
        } else {
            NewsPagerStats.getInstance().setNewsSelected(true);
        }
        return true;
    }

    private void trackButtonClick(String which) {
        Analytics.Params params = Analytics.newParams();
        params.putParam("which", which);
        TraceLogger.reportEvent(this, "app", "button", "click", params);
    }

    private void requestPermissions(Set<String> permissionsToRequest) {
        try {
            // All requests use request code 0; exceptions are logged and no prompt appears.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The overlay is inflated once, given the id layout_maui and added full-size to the root;
     * later calls reuse it and only reset the image, with white when the account gives no
     * background.
     */
    private void showSetupFinishBackground() {
        FrameLayout mauiBackground = rootLayout.findViewById(R.id.layout_maui);
        if (mauiBackground == null) {
            mauiBackground = (FrameLayout) LayoutInflater
                    .from(this)
                    .inflate(R.layout.view_maui_setup_finish, null);
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mauiBackground.setId(R.id.layout_maui);
            rootLayout.addView(mauiBackground, layoutParams);
        }
        AppCompatImageView imageView = mauiBackground.findViewById(R.id.maui_background);
        if (imageView != null) {
            Drawable drawable = AccountManager2.getInstance().getBackground(this);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(R.color.white);
            }
        }
    }

    /**
     * Launches the account's "store" page, reports the two page events and then finishes this
     * screen.
     */
    private void openStoreAndFinish() {
        AccountManager2.getInstance().launch(this, "store");
        TraceLogger.reportPage(this, getPageName(),
                "open_pa_application", "view");
        TraceLogger.reportPage(this, getPageName(),
                "pa_dialog", "show");
        finish();
    }

    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_bar);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // The menu follows news availability, so with news off the news item does not exist, and
        // selectTab(1) and updateNewsItem do nothing.
        if (NewsConfig.isNewsAvailable()) {
            bottomNavigation.inflateMenu(R.menu.menu_navi_bottom);
        } else {
            bottomNavigation.inflateMenu(R.menu.menu_navi_bottom_without_news);
        }
        updateNewsItem(false);
    }

    /**
     * Switches the news item between its refresh and news icon and title; does nothing when the
     * bar or the news item is missing.
     */
    public void updateNewsItem(boolean showRefresh) {
        if (bottomNavigation != null) {
            MenuItem menuItem = bottomNavigation.getMenu().findItem(R.id.item_news);
            if (menuItem != null) {
                if (showRefresh) {
                    menuItem.setIcon(R.drawable.ic_refresh);
                    menuItem.setTitle(R.string.refresh);
                } else {
                    menuItem.setIcon(R.drawable.ic_news);
                    menuItem.setTitle(R.string.title_news);
                }
            }
        }
    }

    /**
     * Checks the intent in this order: push page ids, then font extras, then "currentFragment",
     * then the from_third flags, then news as the default, and finally the store. Each store
     * branch depends on selectTab(0) having created storeFragment through the selection listener
     * before its tab index is read.
     */
    private void handleLaunchIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("pub_id")
                && intent.hasExtra("open_page")) {
            int pubId = intent.getIntExtra("pub_id", -1);
            int pageId = intent.getIntExtra("open_page", -1);
            int current;
            // Unrecognised page ids open the store home tab. For example, open_page 5 with a
            // theme_key opens the theme detail screen and then falls through to the theme tab; 27
            // with a newsUrl opens the article and falls through to the news tab.
            switch (pageId) {
                case 22:
                    selectTab(0);
                    current = storeFragment.soundTabIndex;
                    storeFragment.setCurrentTab(current);
                    break;
                case 5:
                    String themeKey = intent.getStringExtra("theme_key");
                    if (!TextUtils.isEmpty(themeKey)) {
                        Item theme = new Item();
                        theme.key = themeKey;
                        startActivity(ThemeDetailActivity.createIntentWithItem(this,
                                theme, "notify", pubId));
                    }
                    // falls through to open the theme tab
                case 2:
                    selectTab(0);
                    current = storeFragment.themeTabIndex;
                    storeFragment.setCurrentTab(current);
                    break;
                case 4:
                    selectTab(0);
                    current = storeFragment.fontTabIndex;
                    storeFragment.setCurrentTab(current);
                    break;
                case 3:
                    selectTab(0);
                    current = storeFragment.emojiTabIndex;
                    storeFragment.setCurrentTab(current);
                    break;
                case 27:
                    String newsUrl = intent.getStringExtra("newsUrl");
                    String newsId = intent.getStringExtra("newsId");
                    if (!TextUtils.isEmpty(newsUrl)) {
                        startActivity(NewsDetailActivity.createIntent(this, "", newsUrl, newsId, "push_notif"));
                    }
                    // falls through to open the news tab
                case 26:
                    selectTab(1);
                    break;
                case 28:
                    String key = intent.getStringExtra("theme_key");
                    String title = intent.getStringExtra("title");
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                        // A category screen opens only when both key and title are present; either
                        // way the theme tab is selected underneath.
                        startActivity(CategoryThemesActivity.createIntent(this, key, title, 3));
                    }
                    selectTab(0);
                    current = storeFragment.themeTabIndex;
                    storeFragment.setCurrentTab(current);
                    break;
                default:
                    selectTab(0);
                    current = storeFragment.homeTabIndex;
                    storeFragment.setCurrentTab(current);
                    break;
            }
        } else if (Font.isSupport()
                && intent.hasExtra("fontPath")
                && intent.hasExtra("fontName")) {
            selectTab(0);
            int current = storeFragment.fontTabIndex;
            storeFragment.setCurrentTab(current);
        } else if (intent.hasExtra("currentFragment")) {
            String navigate = getIntent().getStringExtra("currentFragment");
            if ("theme".equals(navigate)) {
                selectTab(0);
                int current = storeFragment.themeTabIndex;
                storeFragment.setCurrentTab(current);
            } else if (Font.isSupport() && "fonts".equals(navigate)) {
                selectTab(0);
                int current = storeFragment.fontTabIndex;
                storeFragment.setCurrentTab(current);
            } else if ("emoji".equals(navigate)) {
                selectTab(0);
                int current = storeFragment.emojiTabIndex;
                storeFragment.setCurrentTab(current);
            }
        } else {
            boolean fromThird = getIntent().getBooleanExtra("from_third", false);
            boolean fromThirdEmoji = getIntent().getBooleanExtra("from_third_emoji", false);
            boolean fromThirdSound = getIntent().getBooleanExtra("from_third_sound", false);
            if (fromThird) {
                selectTab(0);
                int current = storeFragment.themeTabIndex;
                storeFragment.setCurrentTab(current);
            } else if (fromThirdEmoji) {
                selectTab(0);
                int current = storeFragment.emojiTabIndex;
                storeFragment.setCurrentTab(current);
            } else if (fromThirdSound && Sound.isSupport()) {
                selectTab(0);
                int current = storeFragment.soundTabIndex;
                storeFragment.setCurrentTab(current);
            } else if (AppConfig2.newsEntryEnabled && NewsConfig.isNewsAvailable()
                    && "1".equals(FeatureConfigManager.getInstance().getString(
                    "enter_news_fragment", "1"))) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("source", source);
                TraceLogger.reportEvent(this, "layout_app_news",
                        "item_enter_app", "tech", params);
                selectTab(1);
            } else {
                selectTab(0);
                storeFragment.setCurrentTab(-1);
            }
        }
    }

    /**
     * Forwards the silent-push fields and the pending-reload flag, so the wizard can tell whether
     * a push brought the user in.
     */
    private void redirectToSetupWithPush() {
        KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(
                ServiceCreator.SERVICE_SETTING);
        Intent intent = new Intent();
        intent.setClass(this, SetupWizard2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_silent_push", fromSilentPush);
        intent.putExtra("from_silent_push_count", silentPushCount);
        intent.putExtra("from_silent_push_text", silentPushText);
        intent.putExtra("from_gcm_push", keyboardPrefs.isPendingReload());
        startActivity(intent);
    }

    /**
     * Runs only when billing is enabled and ads are not allowed. With an existing helper whose
     * setup succeeded, it starts the inventory query; with no helper, it only sets one up, so no
     * query is made in that call.
     */
    private void checkPurchaseStatus() {
        if (AppConfig2.billingEnabled && !AdManager.getInstance(AppHelper.getContext())
                .isAdsAllowed()) {
            IabHelper iabHelper2 = AppHelper.getIabHelper2();
            if (iabHelper2 != null) {
                try {
                    if (AppHelper.isIabHelperSuccess2()) {
                        iabHelper2.queryInventoryAsync(queryInventoryListener);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    AppHelper.setupIabHelper2();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Returns true only when it showed the rationale dialog or asked the system for permissions;
     * onResume uses false to allow opening the store.
     */
    private boolean showPermissionDialogIfNeeded() {
        if (!PrefUtils.getBoolean(this, "avoid_permission_dialog_in_navigation", false)) {
            return false;
        }
        // at most one check every 30 minutes
        if (lastPermissionCheckTime > 0
                && SystemClock.elapsedRealtime() - lastPermissionCheckTime
                < 1800000L) {
            return false;
        }
        // The timestamp is recorded before permissions are gathered, so the 30-minute window
        // starts even when nothing turns out to be missing.
        lastPermissionCheckTime = SystemClock.elapsedRealtime();
        boolean showRationale = false;
        final Set<String> permissionsToRequest = new HashSet<>();
        // Collects permissions that are required but not granted; if any of them needs a
        // rationale, the custom dialog appears before the request.
        for (String permission : PermissionConfig.REQUIRED_PERMISSIONS) {
            if (PermissionUtils.isRequired(getApplicationContext(), permission)
                    && !PermissionUtils.isGranted(getApplicationContext(), permission)) {
                permissionsToRequest.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showRationale = true;
                }
            }
        }
        if (permissionsToRequest.size() == 0) {
            return false;
        }
        if (showRationale) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.guide_window, false)
                    .positiveText(R.string.action_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog,
                                      final DialogAction which) {
                            requestPermissions(permissionsToRequest);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog,
                                      final DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            View customView = dialog.getCustomView();
            if (customView != null) {
                TextView dialogContent = customView.findViewById(R.id.dialog_content);
                // The dialog text is filled with the IME name; OK starts the request and Cancel
                // only dismisses, so no further prompt comes until the throttle window has passed.
                dialogContent.setText(getString(R.string.permission_rationale_dialog_content,
                        getString(R.string.english_ime_name)));
            }
            showDialog(dialog);
            TraceLogger.reportEvent(this, "app_permission", "show", "show");
        } else {
            requestPermissions(permissionsToRequest);
        }
        return true;
    }

    private void recreateActivity() {
        recreate();
    }

    /**
     * Ignores results that arrive after the helper was destroyed and treats a null result as
     * success. When "kika_ad_block" is owned, it turns on the ad block, destroys the helper, ends
     * the settings page log and recreates the activity; exceptions, including from a null
     * inventory, are only logged.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
                    if (AppHelper.getIabHelper2() == null) {
                        return;
                    }
                    if (result == null || !result.isFailure()) {
                        try {
                            boolean hasRemoveAdsPurchased = inv
                                    .getPurchase("kika_ad_block") != null;
                            AdManager.getInstance(getApplicationContext())
                                    .setAdBlock(getApplicationContext(), hasRemoveAdsPurchased);
                            if (hasRemoveAdsPurchased) {
                                AppHelper.destroyIabHelper2();
                                if (settingsFragment != null) {
                                    settingsFragment.endPageLog();
                                }
                                recreateActivity();
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            };
}
