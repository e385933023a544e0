/*
 * Runs the app's main screen: a row of tabs over a ViewPager, plus a navigation drawer with an
 * account header and a menu. The constructor fixes which pages exist from build flags and gives
 * each one a consecutive key. From then on, positions and keys are translated through tabPages,
 * and the adapter builds each page's fragment on demand through createFragment. onCreate must
 * first read the intent or saved state into currentTab, and only then call setupViewPager,
 * setupDrawer and setupNavigationHeader in that order; onTrimMemory can tear the pager down, and
 * onStart rebuilds it. onResume may send the user to the setup wizard and decides whether to show
 * the delayed guide or ask for permissions, while the billing listeners record an ad-block
 * purchase and recreate the activity.
 */
package com.bralerix.ikeyboarduirestruct;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.android.inputmethod.latin.helper.LatinUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.account.UserAccountManager;
import com.bralerix.analytics.FacebookReporter;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.application.PermissionConfig;
import com.bralerix.billing.IabHelper;
import com.bralerix.billing.IabResult;
import com.bralerix.billing.Inventory;
import com.bralerix.billing.Purchase;
import com.bralerix.config.ConfigManager;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.download.DownloadManager2;
import com.bralerix.emoji.GifLoader;
import com.bralerix.emoji.listener.GifListener;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeNotifier;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.manager.PromoManager;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateTip;
import com.bralerix.model.app.UpdateTipList;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.FaqActivity;
import com.bralerix.ui.FeedbackActivity;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.SettingsActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.fragment.CategoryHomeFragment;
import com.bralerix.ui.fragment.EmojiCategoryFragment;
import com.bralerix.ui.fragment.NewsFragment;
import com.bralerix.ui.fragment.SettingsFragment;
import com.bralerix.ui.fragment.ThemeFragment;
import com.bralerix.util.AdUtils;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.GoogleAccountPicker;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NavHeaderClickListener;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes drawer menu clicks through onNavigationItemSelected and account status updates through
 * onStatusMessage and isActive.
 */
public class NavigationActivityOld extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ActionBarDrawerToggle.DelegateProvider,
        UserAccountManager.UserStatusListener {
    /**
     * Number of pages, fixed once the constructor ends and equal to tabPages.size(); when it is
     * zero, onCreate opens the drawer at full width and refreshMenu removes group_1 from the menu.
     */
    private final int tabCount;
    /**
     * Next key handed out by the constructor; because keys start at 0 and go up by one, each key
     * is also that page's position in tabPages.
     */
    private int tabCounter = 0;

    /**
     * Keys of the individual pages, with -1 for a page that is turned off; tabPages never holds
     * -1, so indexOfPage and isValidPage treat a disabled page as absent.
     */
    private int homeIndex = -1;
    private int themeIndex = -1;
    private int emojiIndex = -1;
    private int soundIndex = -1;
    private int fontIndex = -1;
    private int hotWordIndex = -1;
    /**
     * Key, not position, of the selected page; it is saved in onSaveInstanceState and checked
     * again in setupViewPager before use.
     */
    private int currentTab = -1;

    /**
     * Field initializers run before the constructor body, so this flag is already set when the
     * constructor decides whether to add the hot word page.
     */
    private final boolean hotWordEnabled = LatinUtils.isHotWordEnabled();
    /**
     * Maps each page key to a pair of the name sent with tab_change events and the string resource
     * used as the tab title.
     */
    private final SparseArrayCompat<Pair<String, Integer>> tabPages = new SparseArrayCompat<>();

    /**
     * Silent push data read from the launch intent; it is logged and forwarded to the setup
     * wizard.
     */
    private boolean fromSilentPush = false;
    private String silentPushCount;
    private String silentPushText;
    private BroadcastReceiver localReceiver;
    /**
     * Set when onCreate shows the update warning bar; onResume then leaves the bar as it is
     * instead of showing the setup warning.
     */
    private boolean warningShown = false;
    /**
     * elapsedRealtime of the last permission pass; 0 means no pass has run yet, so the first pass
     * is never held back by the interval.
     */
    private long lastPermissionCheck = 0;
    /**
     * Set at the end of onCreate and cleared after each completed drawer selection, so the menu
     * events are not logged for the first selection after creation.
     */
    private boolean skipLogging;
    /**
     * Value of the "key_source" extra, or "other" when it is empty; it is passed to NewsFragment
     * and added to the enter event.
     */
    private String sourceKey;

    private View headerView;
    DrawerLayout drawer;
    private DrawerLayout.DrawerListener drawerListener;
    NavigationView navigationView;
    private TabPagerAdapter pagerAdapter;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    ViewPager viewPager;
    CoordinatorLayout coordinatorLayout;
    AppBarLayout appBarLayout;

    Toolbar toolbar;
    TabLayout tabLayout;
    private ActionBarDrawerToggle drawerToggle;
    AppCompatTextView titleText;
    AppCompatTextView subtitleText;
    AppCompatImageButton optionButton;
    ImageView headerImage;
    AppCompatButton facebookButton;
    AppCompatButton googleButton;

    /**
     * Second drawer header holding the login buttons, inflated the first time it is needed; a
     * header count of 2 means it is attached.
     */
    private View anonymousHeaderView;
    private boolean accountExpanded = false;

    private FrameLayout warningBar;
    private AppCompatTextView warningText;
    /**
     * Both request codes for the account picker are handled in onActivityResult and differ only in
     * the event they log.
     */
    private static final int REQUEST_CODE_ACCOUNT_PICKER = 234;
    static final int REQUEST_CODE_ACCOUNT_PICKER_SETUP = 236;
    /**
     * Built in the constructor and registered with UserAccountManager just before each Facebook
     * login starts.
     */
    private FacebookCallback<LoginResult> facebookCallback;

    /**
     * Request codes that tell onRequestPermissionsResult whether a result is for the core
     * permission set or for the single GET_ACCOUNTS request.
     */
    private static final int REQUEST_CODE_PERMISSION_CORE    = 0;
    private static final int REQUEST_CODE_PERMISSION_ACCOUNT = 1;

    /**
     * Adds pages in the fixed order home, theme, hot word, emoji, font, sound, skipping any that
     * are turned off. For example, with home, theme and emoji on and hot word, font and sound off,
     * the keys are home 0, theme 1, emoji 2, and tabCount is 3. Views are still null here, and the
     * callbacks below touch them only when they fire later.
     */
    public NavigationActivityOld() {
        if (AppConfig2.ENABLE_HOME_TAB) {
            homeIndex = tabCounter++;
            tabPages.put(homeIndex, new Pair<>("home", R.string.title_home));
        }
        if (AppConfig2.ENABLE_THEME_TAB) {
            themeIndex = tabCounter++;
            tabPages.put(themeIndex, new Pair<>("theme", R.string.title_theme));
        }
        if (hotWordEnabled) {
            hotWordIndex = tabCounter++;
            tabPages.put(hotWordIndex, new Pair<>("hot_word", R.string.title_news));
        }
        if (AppConfig2.ENABLE_EMOJI_TAB) {
            emojiIndex = tabCounter++;
            tabPages.put(emojiIndex, new Pair<>("emoji", R.string.title_emoji));
        }
        if (AppConfig2.ENABLE_FONT_TAB && Font.isSupport()) {
            fontIndex = tabCounter++;
            tabPages.put(fontIndex, new Pair<>("font", R.string.title_font));
        }
        if (AppConfig2.ENABLE_SOUND_TAB && Sound.isSupport()) {
            soundIndex = tabCounter++;
            tabPages.put(soundIndex, new Pair<>("sound", R.string.title_sound));
        }

        tabCount = tabPages.size();

        // Cancel and error show the same failure snackbar; success starts a profile fetch, and
        // both login buttons stay unclickable until that fetch reports success.
        facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Snackbar.make(coordinatorLayout, R.string.user_toast_login_failed, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Snackbar.make(coordinatorLayout, R.string.user_toast_login_failed, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LoginResult result) {
                UserAccountManager.fetchFacebookProfile(NavigationActivityOld.this, result, new UserAccountManager.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The profile fetch answers asynchronously, so the activity may already be
                        // destroyed; the views are updated only if it is still alive.
                        if (!isActivityDestroyed()) {
                            updateLoginState(true);
                            Snackbar.make(coordinatorLayout, R.string.user_toast_successful_login, Snackbar.LENGTH_SHORT).show();
                            if (facebookButton != null) {
                                facebookButton.setClickable(true);
                            }
                            if (googleButton != null) {
                                googleButton.setClickable(true);
                            }
                        }
                    }
                });
                // The buttons are disabled right after the fetch starts, which stops a second
                // login from starting while the first one is still running.
                if (facebookButton != null) {
                    facebookButton.setClickable(false);
                }

                if (googleButton != null) {
                    googleButton.setClickable(false);
                }
            }
        };
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Only page selection does any work; it hides the keyboard, records the new page, clears
        // that page's red dot and logs the change.
        @Override
        public void onPageSelected(int position) {
            // avoid keyboard popup auto when selecting tabs.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            // Keys are consecutive from 0, so the key usually equals the position; for example,
            // position 2 gives key 2, and its pair supplies the event name such as "emoji".
            int key = tabPages.keyAt(position);
            selectPage(key);
            // handleRedDot returns a push id only when a red dot was actually cleared, so the
            // "push" parameter is added only when the selection came after a push red dot.
            int pubId = handleRedDot(key);

            Analytics.Params params = Analytics.newParams()
                    .putParam("n", tabPages.get(key).first);
            if (pubId > 0) {
                params.putParam("push", "1");
            }
            TraceLogger.logEventWithParams(getApplicationContext(), "Fragment", "tab_change", "item", params);
        }
    };

    /**
     * Detaches the adapter and the tab link, then sets pagerAdapter to null so the next
     * setupViewPager builds a new pager; while it is null, refreshRedDots does nothing. Any
     * failure while clearing the Glide memory cache is only printed.
     */
    private void releasePager() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(null);
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(null);
        }

        pagerAdapter = null;

        try {
            Glide.get(AppHelper.getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager to the page with this key and records the key as currentTab for saving
     * across instance state.
     */
    private void selectPage(int pageIndex) {
        int position = indexOfPage(pageIndex);
        viewPager.setCurrentItem(position);

        currentTab = pageIndex;
    }

    /**
     * Created on the thread that builds the activity; the delayed guide runs on it 3000 ms after
     * onResume and is removed in onPause so it never fires while the activity is paused.
     */
    private Handler handler = new Handler();
    private Runnable delayedCheckTask = new Runnable() {
        @Override
        public void run() {
            DialogManager.getInstance().showDelayedGuide(NavigationActivityOld.this);
        }
    };

    /**
     * Works by tab position; a missing tab layout or an out-of-range position is ignored. The red
     * dot is drawn as the tab's icon, and hiding it removes the icon.
     */
    private void setTabRedDot(int position, boolean show) {
        if (tabLayout == null || position >= tabLayout.getTabCount()) {
            return;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (show) {
            showRedDot(tab);
        } else {
            clearTabIcon(tab);
        }
    }

    private static void clearTabIcon(TabLayout.Tab tab) {
        if (tab != null) {
            tab.setIcon((Drawable) null);
        }
    }

    private void showRedDot(TabLayout.Tab tab) {
        if (tab != null) {
            tab.setIcon(R.drawable.red_dot);
        }
    }

    /**
     * Gives every tab the custom layout, copies the layout's text color list so the selected and
     * unselected colors still apply, makes the tab view's background transparent and copies the
     * tab's selected state onto it. It only has an effect after setupWithViewPager has created the
     * tabs.
     */
    private void styleTabs(TabLayout tabLayout) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.design_layout_tab);
                if (tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                    textView.setTextColor(tabLayout.getTabTextColors());
                    View parent = (View) tab.getCustomView().getParent();
                    parent.setBackgroundColor(Color.TRANSPARENT);
                    parent.setSelected(tab.isSelected());
                }
            }
        }
    }

    /**
     * Uses the first non-null tip whose position is 1 and does nothing if there is none. A tip of
     * type 2 gets a dialog with a banner image, and any other type gets a text dialog with the
     * tip's title and content. Both dialogs have the same update and later buttons, and tip 0 is
     * marked shown, so onCreate skips loading tips next time.
     */
    private void showUpdateDialog(List<UpdateTip> tips) {
        if (tips == null || tips.size() == 0) {
            return;
        }

        UpdateTip tip = null;
        for (UpdateTip item : tips) {
            if (item != null) {
                if (item.position == 1) {
                    tip = item;
                    break;
                }
            }
        }

        if (tip != null) {
            // The type only changes the dialog's layout; the banner dialog can still be dismissed
            // with the later button.
            boolean force = tip.type == 2;
            MaterialDialog.Builder builder;
            MaterialDialog dialog;
            if (force) {
                builder = new MaterialDialog.Builder(this)
                        .customView(R.layout.force_update_image_dialog, false)
                        .negativeText(getString(R.string.later))
                        .positiveText(getString(R.string.update))
                        .negativeColor(ContextCompat.getColor(this, R.color.negative_button_text_color))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppLauncher.openStore(NavigationActivityOld.this, AppLauncher.buildStoreUrl("utm_source%3Dapp_pop_up"));
                                TraceLogger.logEvent(NavigationActivityOld.this, "app_pop_up", "update", "item");
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                TraceLogger.logEvent(NavigationActivityOld.this, "app_pop_up", "later", "item");
                            }
                        });

                dialog = builder.build();
                if (dialog.getCustomView() != null) {
                    final AppCompatImageView imageView = (AppCompatImageView) dialog.getCustomView().findViewById(R.id.image);
                    // The image height is fixed at 130 dp converted to pixels before the banner
                    // loads, and the progress bar stays visible until Glide reports a result.
                    imageView.getLayoutParams().height = DensityUtils.dpToPx(this, 130.0F);
                    final ProgressBar progressPar = (ProgressBar) dialog.getCustomView().findViewById(R.id.progress_bar);
                    progressPar.setVisibility(View.VISIBLE);
                    Glide.with(imageView.getContext())
                            .load(tip.banner)
                            .error(R.drawable.app_update_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.color.image_place_holder)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                // Both the failure and the success callbacks hide the progress
                                // bar; returning false lets Glide still set the error drawable or
                                // the loaded image on the view.
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    progressPar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    progressPar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            } else {
                builder = new MaterialDialog.Builder(this)
                        .negativeText(getString(R.string.later))
                        .positiveText(getString(R.string.update))
                        .negativeColor(ContextCompat.getColor(this, R.color.negative_button_text_color))
                        .title(tip.title)
                        .content(tip.content)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppLauncher.openStore(NavigationActivityOld.this, AppLauncher.buildStoreUrl("utm_source%3Dapp_pop_up"));
                                TraceLogger.logEvent(NavigationActivityOld.this, "app_pop_up", "update", "item");
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                TraceLogger.logEvent(NavigationActivityOld.this, "app_pop_up", "later", "item");
                            }
                        });
                dialog = builder.build();
            }
            showDialog(dialog);
            PromoManager.markTipShown(0);
            TraceLogger.logEvent(this, "app_pop_up", "show", "page");
        }
    }

    /**
     * Every permission asked for here shares the core request code, so all their results go
     * through the core branch of onRequestPermissionsResult.
     */
    private void requestPermissionSet(Set<String> permissionSet) {
        ActivityCompat.requestPermissions(this, permissionSet.toArray(new String[0]), REQUEST_CODE_PERMISSION_CORE);
    }
    /**
     * An empty permissions array means the request was cancelled, and nothing is recorded. For the
     * core request, each granted permission is marked through PermissionUtils and denied ones are
     * left unmarked, so a later pass asks again. The account request holds only GET_ACCOUNTS, so
     * only the first entry is checked: if it is granted, the Google account picker starts; if not,
     * the permission dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            return;
        }

        if (requestCode == REQUEST_CODE_PERMISSION_CORE) {
            if (LogUtils.isLoggable(PermissionUtils.TAG))
                Log.v(PermissionUtils.TAG, "Request core permission's results:");
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (LogUtils.isLoggable(PermissionUtils.TAG))
                    Log.v(PermissionUtils.TAG, String.format("permission[%1$s] has granted[%2$s]", permission, grantResults[i] == PackageManager.PERMISSION_GRANTED));
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.markGranted(this, permission);
                }
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_ACCOUNT) {
            if (LogUtils.isLoggable(PermissionUtils.TAG))
                Log.v(PermissionUtils.TAG, "Request GET_ACCOUNTS permission's results: " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.markGranted(this, permissions[0]);
                startGoogleLogin();
            } else {
                showPermissionDialog(null, null);
            }
        }
    }

    /**
     * Collapses the account section first, which rebuilds the menu. The header icon is the
     * launcher icon unless the user is logged in and accounts are enabled, in which case it is the
     * online icon. When logged in, the subtitle is changed only if the display name is non-empty,
     * so an empty name leaves the previous text in place.
     */
    private void updateLoginState(boolean loggedIn) {
        int source = R.mipmap.ic_launcher_keyboard;

        resetExpanded();
        if (loggedIn) {
            if (AppConfig2.ENABLE_ACCOUNT) {
                String name = UserAccountManager.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    subtitleText.setVisibility(View.VISIBLE);
                    subtitleText.setText(name);
                }

                source = R.drawable.ic_user_online;
            } else {
                subtitleText.setVisibility(View.GONE);
            }
        } else {
            if (AppConfig2.ENABLE_ACCOUNT) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(R.string.no_account_login);
            } else {
                subtitleText.setVisibility(View.GONE);
            }
        }
        Glide.with(this)
                .load(Integer.valueOf(source))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(headerImage);
    }

    /**
     * Hides the billing entry when billing is turned off or the ad block is already owned. It runs
     * after every menu rebuild, whenever the drawer opens if billing is enabled, and after a
     * purchase.
     */
    private void hideBillingMenuItem() {
        if (!AppConfig2.ENABLE_BILLING || AdManager.getInstance(getApplicationContext()).isAdBlocked(getApplicationContext())) {
            MenuItem billingItem = navigationView.getMenu().findItem(R.id.nav_billing);
            if (billingItem != null && billingItem.isVisible()) {
                billingItem.setVisible(false);
            }
        }
    }

    /**
     * Only the theme, emoji, font and sound pages have red dots; the home and hot word pages
     * return -1 at once. A state of 1 means the dot is showing, so the dot is cleared, the state
     * moves to 2, and the stored "pub_id" is returned. For example, selecting the font page while
     * its state is 1 clears the icon and returns the push id, or -1 if none is stored.
     */
    private int handleRedDot(int index) {
        PushMsgRedDots.RedDotsType rdType = null;
        if (index == fontIndex) {
            rdType = PushMsgRedDots.RedDotsType.RD_AP_FONT;
        } else if (index == soundIndex) {
            rdType = PushMsgRedDots.RedDotsType.RD_AP_SOUND;
        } else if (index == emojiIndex) {
            rdType = PushMsgRedDots.RedDotsType.RD_AP_EMOJI;
        } else if (index == themeIndex) {
            rdType = PushMsgRedDots.RedDotsType.RD_AP_THEME;
        } else {
            return -1;
        }

        int result = -1;
        int position = indexOfPage(index);
        if (position >= 0) {
            if (PushMsgRedDots.getState(rdType) == 1) {
                result = PrefUtils.getInt(getApplicationContext(), "pub_id", -1);
                setTabRedDot(position, false);
                PushMsgRedDots.setState(rdType, 2);
            }
        }
        return result;
    }

    /**
     * Converts a page key to its position; indexOfKey returns a negative number for a key that is
     * not present, including -1.
     */
    private int indexOfPage(int index) {
        return tabPages.indexOfKey(index);
    }

    /**
     * Builds the fragment for a pager position when the adapter asks for it. It reads "open_page"
     * from the current intent each time, so fragments built after onNewIntent see the newer
     * extras. The theme page gets the theme_key, position and count extras only when open_page is
     * 2, and the home page only when it is 1; any key not matched by an earlier branch gets the
     * home fragment.
     */
    private Fragment createFragment(int position) {
        BaseFragment result;
        int index = tabPages.keyAt(position);
        int openPage = getIntent().getIntExtra("open_page", -1);
        if (index == themeIndex) {
            result = ThemeFragment.newInstance(
                    openPage == 2 ? getIntent().getStringExtra("theme_key") : null,
                    openPage == 2 ? getIntent().getStringExtra("position") : null,
                    openPage == 2 ? getIntent().getIntExtra("count", 0) : 0);
        } else if (index == emojiIndex) {
            result = EmojiCategoryFragment.newInstance();
        } else if (index == soundIndex && com.bralerix.modularization.Sound.isSupport()) {
            if (AppConfig2.SOUND_WITHOUT_CATEGORY) {
                result = com.bralerix.modularization.Sound.getInstance().getBaseFragment();
            } else {
                result = com.bralerix.modularization.Sound.getInstance().getBaseCategoryFragment();
            }
        } else if (index == fontIndex && com.bralerix.modularization.Font.isSupport()) {
            if (AppConfig2.FONT_WITHOUT_CATEGORY) {
                result = com.bralerix.modularization.Font.getInstance().getBaseFragment();
            } else {
                result = com.bralerix.modularization.Font.getInstance().getBaseCategoryFragment();
            }
        } else if (index == hotWordIndex) {
            // The hot word page hides its own app bar because it sits under this activity's
            // toolbar and tabs.
            NewsFragment fragment = NewsFragment.newInstance(sourceKey);
            fragment.setAppBarVisible(false);
            result = fragment;
        } else {
            result = CategoryHomeFragment.newInstance(
                    false,
                    openPage == 1 ? getIntent().getStringExtra("theme_key") : null,
                    openPage == 1 ? getIntent().getStringExtra("position") : null,
                    openPage == 1 ? getIntent().getIntExtra("count", 0) : 0);
        }

        return result;
    }

    /**
     * Rejects -1 and any key that is not in tabPages, which is how the intent parser drops
     * requests for disabled pages.
     */
    private boolean isValidPage(int index) {
        return index >= 0 && indexOfPage(index) >= 0;
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that leave the offscreen range and keeps their
     * saved state, so getItem may be called again for the same position and must always build a
     * new fragment.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the title by position in tabPages, which matches the key order because the
            // keys are consecutive.
            String title = context.getString(tabPages.valueAt(position).second);
            return title;
        }
    }

    /**
     * Only runs when billing is enabled. It first installs the drawer listener that hides the
     * billing entry whenever the drawer opens, and does nothing more if the ad block is already
     * owned. If the billing helper exists and its setup succeeded, it queries the inventory
     * asynchronously, and the answer goes to billingListener; if there is no helper, it only
     * starts setting one up, so no query happens on this pass.
     */
    private void checkAdBlockPurchase() {
        if (AppConfig2.ENABLE_BILLING) {
            drawerListener = new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    hideBillingMenuItem();
                }
            };

            if (AdManager.getInstance(getApplicationContext()).isAdBlocked(getApplicationContext())) {
                return;
            }

            final IabHelper helper = AppHelper.getIabHelper2();
            try {
                if (helper != null) {
                    if (AppHelper.isIabHelperSuccess2()) {
                        helper.queryInventoryAsync(billingListener);
                    }
                } else {
                    AppHelper.setupIabHelper2();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Status codes: 1 login succeeded, 2 login failed (the user is also signed out), 3 and 4
     * backup succeeded or failed, 5 and 6 restore succeeded or failed; any other code is ignored.
     * The drawer is closed only when tabs exist, because with no tabs the drawer is the whole
     * screen.
     */
    @Override
    public void onStatusMessage(Message message) {
        switch (message.what) {
            case 1:
                updateLoginState(true);
                if (tabCount > 0) {
                    drawer.closeDrawer(navigationView);
                }
                Snackbar.make(coordinatorLayout, getString(R.string.user_toast_successful_login), Snackbar.LENGTH_SHORT).show();
                break;
            case 2:
                Snackbar.make(coordinatorLayout, getString(R.string.user_toast_login_failed), Snackbar.LENGTH_SHORT).show();
                UserAccountManager.signOut();
                break;
            case 3:
                Snackbar.make(coordinatorLayout, getString(R.string.user_toast_successful_backup), Snackbar.LENGTH_SHORT).show();
                break;
            case 4:
                Snackbar.make(coordinatorLayout, getString(R.string.user_toast_failed_backup), Snackbar.LENGTH_SHORT).show();
                break;
            case 5:
                Snackbar.make(coordinatorLayout, getString(R.string.user_toast_successful_restore), Snackbar.LENGTH_SHORT).show();
                break;
            case 6:
                Snackbar.make(coordinatorLayout, getString(R.string.user_toast_failed_restore), Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Reports the activity as active until it is destroyed.
     */
    @Override
    public boolean isActive() {
        return !isActivityDestroyed();
    }

    /**
     * Closes the drawer unless there are no tabs, then handles the item. Items guarded by
     * DialogManager.shouldShowDialog show that dialog instead and return early, which also skips
     * the reset of skipLogging at the end. The method returns true in every branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (tabCount > 0) {
            drawer.closeDrawer(navigationView);
        }

        if (id == R.id.nav_setting) {
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
                return true;
            }

            if (!skipLogging) {
                TraceLogger.logEvent(this, "app_menu", "settings", "item");
            }

            // Settings open only once the language data is ready; until then a snackbar reports
            // the failure.
            if (LanguageManager.isReady()) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else {
                Snackbar.make(coordinatorLayout, getString(R.string.setting_load_failed), Snackbar.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_about) {
            if (!skipLogging) {
                TraceLogger.logEvent(this, "app_menu", "about", "item");
            }

            startActivity(AboutActivity.createIntent(this));
        } else if (id == R.id.nav_billing) {
            // Nothing happens if the ad block is already owned. Otherwise the purchase flow is
            // started with request code 10001, and its result comes back through onActivityResult
            // to purchaseListener. The click is logged whether or not the flow started.
            if (AdManager.getInstance(getApplicationContext()).isAdBlocked(getApplicationContext())) {
                return true;
            }

            try {
                IabHelper helper = AppHelper.getIabHelper2();
                if (helper != null) {
                    helper.launchPurchaseFlow(this, "kika_ad_block", 10001, purchaseListener, "");
                } else {
                    Snackbar.make(coordinatorLayout, "Request failed", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Snackbar.make(coordinatorLayout, "Request failed", Snackbar.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }

            TraceLogger.logEvent(AppHelper.getContext(), "app_menu", "no_ads", "click");
        } else if (id == R.id.nav_backup) {
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
                return true;
            }

            // Backup and restore start only when UserAccountManager reports a valid account;
            // otherwise the click is only logged.
            if (UserAccountManager.isAccountValid(this)) {
                UserAccountManager.verifyAccountRemotely(this);
            }

            if (!skipLogging) {
                TraceLogger.logEvent(this, "theme_menu_account","backup", "item");
            }
        } else if (id == R.id.nav_restore) {
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
                return true;
            }

            if (UserAccountManager.isAccountValid(this)) {
                UserAccountManager.fetchDictionaryStatus(this);
            }

            if (!skipLogging) {
                TraceLogger.logEvent(this, "theme_menu_account", "restore", "item");
            }
        } else if (id == R.id.nav_sign_out) {
            // The header is updated right after signing out instead of waiting for a status
            // message.
            UserAccountManager.signOut();
            updateLoginState(false);
            if (!skipLogging) {
                TraceLogger.logEvent(this, "theme_menu_account", "logout", "item");
            }
        } else if (id == R.id.nav_personal_dictionary) {
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
                return true;
            }

            startActivity(SettingsFragment.createDictionarySettingsIntent(getApplicationContext()));
            if (!skipLogging) {
                TraceLogger.logEvent(this, "app_menu", "personal_dictionary", "item");
            }
        } else if (id == R.id.nav_language) {
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
                return true;
            }

            // The language chooser is not opened until the input method manager is initialized,
            // and the click is then ignored without a message.
            if (!RichInputMethodManager.isInitialized()) {
                return true;
            }

            startActivity(LanguageChooserActivity.createIntent(this));
            if (!skipLogging) {
                TraceLogger.logEvent(this, "app_menu", "language", "item");
            }
        } else if (id == R.id.nav_faq) {
            startActivity(FaqActivity.createIntent(getApplicationContext()));
            if (!skipLogging) {
                TraceLogger.logEvent(this, "app_menu", "help", "item");
            }
        } else if (id == R.id.nav_feedback) {
            startActivity(FeedbackActivity.createIntent(getApplicationContext()));
            if (!skipLogging) {
                TraceLogger.logEvent(this, "app_menu", "feedback", "item");
            }
        } else if (id == R.id.nav_update) {
            // The update check is logged even when skipLogging is set.
            DownloadManager2.getInstance().checkUpdate(this, 1);
            TraceLogger.logEvent(this, "about", "update", "item");
        }

        // Reached only by branches that do not return early; it makes later selections log their
        // events.
        skipLogging = false;
        return true;
    }

    @Override
    public String getPageName() {
        return "HomeActivity_Old";
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The billing helper sees each result first and consumes its own. A successful account-picker
     * result saves the chosen account name as both key and name, through UserAccountManager in the
     * lite build and straight into preferences otherwise, then registers the Google user. All
     * other results, including cancelled picker results, go to the Facebook result handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final IabHelper helper = AppHelper.getIabHelper2();
        if (helper != null
                && helper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if ((requestCode == REQUEST_CODE_ACCOUNT_PICKER
                || requestCode == REQUEST_CODE_ACCOUNT_PICKER_SETUP)
                && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ACCOUNT_PICKER_SETUP) {
                TraceLogger.logEvent(getActivity(), "setup_step4", "complete_google", "item");
            } else {
                TraceLogger.logEvent(NavigationActivityOld.this, "login_popup_google", "ok", "item");
            }
            if (data != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (AppConfig2.IS_LITE) {
                    UserAccountManager.saveAccountKey(getApplicationContext(), accountName);
                    UserAccountManager.saveAccountName(getApplicationContext(), accountName);
                } else {
                    PrefUtils.putString(getApplicationContext(), "user_account_key", accountName);
                    PrefUtils.putString(getApplicationContext(), "user_account_name", accountName);
                }
                UserAccountManager.registerGoogleUser(this);
            }
        } else {
            UserAccountManager.onFacebookActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With no tabs the drawer is the whole screen, so back finishes the activity instead of
     * closing the drawer.
     */
    @Override
    public void onBackPressed() {
        if (tabCount > 0 && drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The order of steps matters here. Intent extras are read first, and the layout is set before
     * any view is looked up. The toolbar becomes the action bar before setupDrawer builds the
     * toggle from it. currentTab comes from saved state or parseIntentTab before setupViewPager
     * uses it. setupNavigationHeader runs after setupViewPager so its refreshRedDots finds the
     * adapter. skipLogging is set near the end, after all setup.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSilentPush = getIntent().getBooleanExtra("from_silent_push", false);
        silentPushCount = getIntent().getStringExtra("from_silent_push_count");
        silentPushText = getIntent().getStringExtra("from_silent_push_text");
        sourceKey = getIntent().getStringExtra("key_source");
        // A silent-push click is logged here only when no source key came with the intent, and the
        // push state is reset to 0.
        if (fromSilentPush && TextUtils.isEmpty(sourceKey)) {
            AdUtils.setPushState(getApplicationContext(), 0);
            Analytics.Params params = Analytics.newParams();
            params.putParam("count", silentPushCount);
            params.putParam("text", silentPushText);
            TraceLogger.logEventWithParams(this, "push_notification", "click", "item", params);
        }

        // Cancels the notification with id 1101; any failure is only printed.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            notificationManager.cancel(1101);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_navigation);

        // The ad-block purchase check and its drawer listener are set up only in the full build.
        if (!AppConfig2.IS_LITE) {
            checkAdBlockPurchase();
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.left_navigation);
        coordinatorLayout = ((CoordinatorLayout) findViewById(R.id.root_layout));
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (TextUtils.isEmpty(sourceKey)) {
            sourceKey = "other";
        }

        AdManager.getInstance(getApplicationContext()).initMobileAds(this);

        AudioHapticManager.getInstance().refreshSoundState();

        // If Play services are not available and the error can be resolved by the user, the
        // resolution screen is started; the activity still builds its own UI in either case.
        int playServiceStatus = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (playServiceStatus != ConnectionResult.SUCCESS) {
            boolean result = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isUserResolvableError(playServiceStatus);
            Intent resolution = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().getErrorResolutionIntent(this, playServiceStatus, null);
            if (result && resolution != null) {
                startActivity(resolution);
            }
        }

        // Saved state takes priority over the intent, so recreating the activity keeps the tab the
        // user was on; the restored key is checked again in setupViewPager.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("key_tab_current");
        } else {
            parseIntentTab();
        }

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.store_label));

        setupViewPager();
        setupDrawer();
        setupNavigationHeader();

        Intent intent = getIntent();
        int pubId = intent.getIntExtra("pub_id", -1);
        int openPage = intent.getIntExtra("open_page", -1);
        // A push open needs both pub_id and open_page; it flags the keyboard settings for a
        // pending reload, which onDestroy clears, and logs the push source.
        if (pubId != -1 && openPage != -1) {
            KeyboardPrefs settingService = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            settingService.setPendingReload(true);
            DialogManager.getInstance().fromPush = true;

            Analytics.Params params = Analytics.newParams();
            params.putParam("push_id", String.valueOf(pubId));
            params.putParam("page_id", String.valueOf(openPage));
            params.putParam("is_pull", String.valueOf(intent.getIntExtra("is_pull", 0)));
            if (intent.hasExtra("news_id")) {
                int newsId = intent.getIntExtra("news_id", 0);
                params.putParam("news_id", String.valueOf(newsId));
            }
            TraceLogger.logTechEvent(this, "push", "source", "tech", params);
            TraceLogger.markAutoCorrect(AppHelper.getContext(), "core_count_notification_click");
            EventLogger.getInstance().logEvent("push_message_source", params.getBundle(), 2);
        }

        skipLogging = true;

        // With no pages, the drawer is opened and stretched to full width so the menu fills the
        // screen; otherwise it opens only when the intent asks for it.
        if (tabCount == 0) {
            drawer.openDrawer(navigationView);
            navigationView
                    .setLayoutParams(new DrawerLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            if (intent.getBooleanExtra("ACTION_OPEN_DRAWER", false)) {
                drawer.openDrawer(navigationView);
            }
        }

        Analytics.Params params = Analytics.newParams();
        params.putParam("source", sourceKey);
        if (fromSilentPush) {
            DialogManager.getInstance().fromPush = true;
            params.putParam("push", "1");
            params.putParam("count", silentPushCount);
            params.putParam("text", silentPushText);
        }

        TraceLogger.logPageEvent(this, "app_menu", "enter", "page", params);
        EventLogger.getInstance().logEvent("app_menu_enter", params.getBundle(), 2);

        warningBar = (FrameLayout) findViewById(R.id.warning_bar);
        warningText = (AppCompatTextView) findViewById(R.id.warning_bar_text);

        // When the warning bar should show, the update tips are also requested, but only if tip 0
        // has not been shown yet; clicking the bar opens the store listing.
        if (PromoManager.shouldShowWarningBar(this)) {
            if (!PromoManager.isTipShown(0)) {
                loadUpdateTips();
            }

            warningText.setText(getString(R.string.warning_bar_text,
                    getString(R.string.english_ime_name_short)));
            warningBar.setVisibility(View.VISIBLE);
            warningBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.openStore(NavigationActivityOld.this, AppLauncher.buildStoreUrl("utm_source%3Dwarning_bar"));
                    TraceLogger.logEvent(NavigationActivityOld.this, "warning_bar", "click", "item");
                }
            });

            warningShown = true;
            TraceLogger.logEvent(this, "warning_bar", "show", "page");
        }

        TraceLogger.markAutoCorrect(this, "core_count_mainapp_entrance");

        // Passing null clears any font listener held by ThemeManager; in the lite build with GIF
        // support, the GIF listener is cleared the same way.
        ThemeManager.getInstance().notifyFontListener((ThemeNotifier.FontListener) null);
        if (AppConfig2.IS_LITE && AppConfig2.ENABLE_GIF) {
            GifLoader.getInstance().setGifListener((GifListener) null);
        }

        // Detail ads are preloaded only when the remote flag "detail_ad_admob" equals "1" and the
        // build does not disable them; the default "0" leaves preloading off.
        if ("1".equals(FeatureConfigManager.getInstance().getString("detail_ad_admob", "0"))
                && !AppConfig2.DISABLE_DETAIL_AD) {
            AdManager.getInstance(AppHelper.getContext()).schedulePreload(AppConfig2.DETAIL_AD_ID);
        }

        ConfigManager.getInstance().refreshConfig(this);
        FacebookReporter.getInstance().initFacebookSdk(this);
    }

    /**
     * Ignores the answer if the helper has been destroyed in the meantime or the query failed.
     * Otherwise it records whether the ad-block purchase exists; when it does, the helper is
     * destroyed and the activity is recreated so every screen is built again without the billing
     * entry. A null inventory throws inside the try block, and the exception is only logged.
     */
    private IabHelper.QueryInventoryFinishedListener billingListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (AppHelper.getIabHelper2() == null) {
                return;
            }

            if (result != null && result.isFailure()) {
                return;
            }

            try {
                boolean hasAdBlock = inventory.getPurchase("kika_ad_block") != null;
                AdManager.getInstance(getApplicationContext()).setAdBlock(getApplicationContext(), hasAdBlock);
                if (hasAdBlock) {
                    AppHelper.destroyIabHelper2();
                    hideBillingMenuItem();
                    recreateActivity();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * A failed result or a missing purchase is logged as pay_0. A purchase with the ad-block SKU
     * is logged, stored as owned, and followed by destroying the helper and recreating the
     * activity. A purchase with any other SKU does nothing.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (AppHelper.getIabHelper2() == null) {
                return;
            }

            if ((result != null && result.isFailure()) || (info == null)) {
                TraceLogger.logEvent(AppHelper.getContext(), "app_menu", "no_ads", "pay_0");
            } else if (info.getSku().equals("kika_ad_block")) {
                Bundle bundle = new Bundle();
                bundle.putString("purchase", "success");
                EventLogger.getInstance().logEvent("purchase", bundle, 4);
                AdManager.getInstance(getApplicationContext()).setAdBlock(getApplicationContext(), true);
                TraceLogger.logEvent(AppHelper.getContext(), "app_menu", "no_ads", "pay_1");
                AppHelper.destroyIabHelper2();
                hideBillingMenuItem();
                recreateActivity();
            }
        }
    };

    private void recreateActivity() {
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The lite build removes the feedback and personal dictionary entries from the options
        // menu.
        if (AppConfig2.IS_LITE) {
            menu.removeItem(R.id.action_feedback);
            menu.removeItem(R.id.nav_personal_dictionary);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the pending reload flag and DialogManager state, detaches the pager and drawer views
     * before super.onDestroy, then releases the font callback, the billing helper and the ad
     * preloads. The cleanup of installed packages runs only when the build enables it.
     */
    @Override
    protected void onDestroy() {
        KeyboardPrefs settingService = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        settingService.setPendingReload(false);
        DialogManager.getInstance().reset();
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        if (navigationView != null) {
            navigationView.removeAllViews();
        }
        releasePager();

        super.onDestroy();
        localReceiver = null;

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

        if (AppConfig2.CLEAN_ON_EXIT) {
            PackageUtils.cleanUp(this);
        }
    }

    /**
     * Only replaces the stored intent; the selected tab does not change, but fragments built later
     * by createFragment read the new extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_faq) {
            startActivity(FaqActivity.createIntent(this));
        } else if (id == R.id.action_feedback) {
            startActivity(FeedbackActivity.createIntent(this));
        } else {
            // Unhandled items go to the superclass, which also lets the drawer toggle's home
            // button open the drawer.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Dismisses open dialogs and cancels the delayed guide so neither appears over another screen;
     * the paused flag then stops onResume from marking the guide as pending.
     */
    @Override
    protected void onPause() {
        super.onPause();

        dismissDialog();
        if (!AppConfig2.IS_LITE) {
            RateDialogManager.getInstance().dismissDialog();
        }
        handler.removeCallbacks(delayedCheckTask);
        DialogManager.getInstance().paused = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * If setup is still needed and not skipped, the user is sent to the setup wizard and this
     * activity finishes. The skip flag that counts depends on the build: the lite build checks
     * only the lite flag, and the full build checks only the normal flag. If setup was skipped,
     * the guide is marked pending only while DialogManager's paused flag is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DialogManager.needsSetup(this)) {
            if ((AppConfig2.IS_LITE || !DialogManager.isSetupSkipped(getApplicationContext()))
                    && (!AppConfig2.IS_LITE || !DialogManager.isLiteSetupSkipped(getApplicationContext()))) {
                startSetupWizard();
                finish();
                return;
            }

            if (!DialogManager.getInstance().paused) {
                DialogManager.getInstance().pendingGuide = true;
            } else {
                DialogManager.getInstance().pendingGuide = false;
            }
        } else {
            DialogManager.getInstance().pendingGuide = false;
        }

        // When the update warning bar was not shown, the bar warns about unfinished setup and
        // opens the setup dialog when clicked, or is hidden once setup is done.
        if (!warningShown) {
            if (DialogManager.needsSetup(this)) {
                warningText.setText(getString(R.string.setup_warning_bar,
                        getString(R.string.english_ime_name)));
                warningBar.setVisibility(View.VISIBLE);
                warningBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetupWizardDialogActivity.launchWarningBar(NavigationActivityOld.this, true);
                    }
                });
            } else {
                warningBar.setVisibility(View.GONE);
            }
        }

        updateLoginState(UserAccountManager.isUserOnline(getApplicationContext()));
        // A pending guide replaces any earlier scheduled run and fires after 3000 ms; permissions
        // are requested only when there is no pending guide and setup is complete.
        if (DialogManager.getInstance().pendingGuide) {
            handler.removeCallbacks(delayedCheckTask);
            handler.postDelayed(delayedCheckTask, 3000L);
        } else {
            if (!DialogManager.needsSetup(getApplicationContext())) {
                requestPermissionsIfNeeded();
            }
        }

        if (!AppConfig2.IS_LITE) {
            RateDialogManager.getInstance().checkRate(this);
        }
    }

    /**
     * Passes the silent push data and the pending reload state, as "from_gcm_push", on to the
     * setup wizard in a new task that clears activities above it.
     */
    private void startSetupWizard() {
        KeyboardPrefs settingService = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        Intent intent = new Intent();
        intent.setClass(this, SetupWizard2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_silent_push", fromSilentPush);
        intent.putExtra("from_silent_push_count", silentPushCount);
        intent.putExtra("from_silent_push_text", silentPushText);
        intent.putExtra("from_gcm_push", settingService.isPendingReload());
        startActivity(intent);
    }

    /**
     * A pass runs at most once every 30 minutes: for example, after a pass at 10 minutes, a resume
     * at 25 minutes returns at once and a resume at 41 minutes runs again. It collects every
     * required permission that is not yet granted. If the system says any of them needs a
     * rationale, a guide dialog asks first; otherwise the request goes out directly. An empty set
     * does nothing.
     */
    private void requestPermissionsIfNeeded() {
        // At most one check every 30 minutes.
        if (lastPermissionCheck > 0 && (SystemClock.elapsedRealtime() - lastPermissionCheck) < DateUtils.MINUTE_IN_MILLIS * 30) {
            return;
        } else {
            lastPermissionCheck = SystemClock.elapsedRealtime();
        }

        final Set<String> permissionSet = new HashSet<>();
        boolean allGranted = true;
        for (String permission : PermissionConfig.REQUIRED_PERMISSIONS) {
            if (PermissionUtils.isRequired(getApplicationContext(), permission)
                    && !PermissionUtils.isGranted(getApplicationContext(), permission)) {
                permissionSet.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    allGranted = false;
                }
            }
        }

        if (permissionSet.size() != 0) {
            if (!allGranted) {
                // The OK button sends the same collected set; Cancel only closes the dialog, so
                // the next pass, 30 minutes later, asks again.
                MaterialDialog dialog = new MaterialDialog.Builder(NavigationActivityOld.this)
                        .customView(R.layout.guide_window, false)
                        .positiveText(R.string.action_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                requestPermissionSet(permissionSet);
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                View dialogView = dialog.getCustomView();
                if (dialogView != null) {
                    TextView contentText = (TextView) dialogView.findViewById(R.id.dialog_content);
                    contentText.setText(getString(R.string.permission_rationale_dialog_content,
                            getString(R.string.english_ime_name)));
                }

                showDialog(dialog);
            } else {
                requestPermissionSet(permissionSet);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page key, not the position; onCreate restores it instead of reading the intent
        // tab.
        outState.putInt("key_tab_current", currentTab);
    }

    /**
     * Rebuilds the pager if onTrimMemory released it, and adds the drawer listeners that onStop
     * removes. The local receiver is created once and registered for "rd_action" broadcasts, which
     * refresh the tab red dots while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setupViewPager();
        drawer.addDrawerListener(drawerToggle);
        drawer.addDrawerListener(drawerListener);
        if (localReceiver == null) {
            localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshRedDots();
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
                new IntentFilter("rd_action"));
    }

    @Override
    protected void onStop() {
        // Removes exactly what onStart added, so listeners and receivers do not pile up over
        // repeated start and stop cycles.
        if (drawer != null) {
            drawer.removeDrawerListener(drawerToggle);
            drawer.removeDrawerListener(drawerListener);
        }
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }
        super.onStop();

        AdManager.getInstance(AppHelper.getContext()).cleanExpiredCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // When the UI is hidden, the pager, its fragments and Glide's memory cache are released;
        // onStart builds them again.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            releasePager();
        }
    }

    /**
     * Does nothing while an adapter exists, so calls from both onCreate and onStart build the
     * pager only once until releasePager runs. Any earlier tab listener is removed before a new
     * one is added. The adapter is attached before setupWithViewPager so the tabs take their
     * titles from it, and styleTabs runs after the tabs exist. The page listener is added before
     * the initial selectPage.
     */
    private void setupViewPager() {
        if (pagerAdapter == null) {
            if (viewPager == null) {
                viewPager = (ViewPager) findViewById(R.id.view_pager);
            }
            if (tabLayout == null) {
                tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            }

            if (tabSelectedListener != null) {
                tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            }
            tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Ends the running indicator animation of the tab strip right away.
                    try {
                        // Reaches the private fields slidingTabIndicator and indicatorAnimator of
                        // the support TabLayout by name and calls end() on the animator. If either
                        // name is absent, the exception is only logged and the indicator animation
                        // runs to its end.
                        Field mTabStrip = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                        mTabStrip.setAccessible(true);
                        Field mIndicatorAnimate = mTabStrip.getType().getDeclaredField("indicatorAnimator");
                        mIndicatorAnimate.setAccessible(true);
                        Class<?> clazz = mIndicatorAnimate.getType();
                        Method endMethod = clazz.getDeclaredMethod("end");
                        endMethod.invoke(mIndicatorAnimate.get(mTabStrip.get(tabLayout)));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            tabLayout.addOnTabSelectedListener(tabSelectedListener);

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
            // With an offscreen limit of 1, the adapter keeps only the pages next to the current
            // one alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            styleTabs(tabLayout);
            viewPager.addOnPageChangeListener(pageChangeListener);

            // An unset or invalid key falls back to the home page.
            if (currentTab < 0 || indexOfPage(currentTab) < 0) {
                currentTab = homeIndex;
            }
            selectPage(currentTab);
        }
    }
    /**
     * Builds the toggle that onStart adds as a drawer listener and that onPostCreate and
     * onConfigurationChanged use.
     */
    private void setupDrawer() {
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        setupDrawerToggle();
    }

    /**
     * Decides the first tab from the intent, checking push extras first, then font extras, then
     * "currentFragment", then the third-party flags. open_page values: 2 theme, 3 emoji, 4 font, 5
     * theme plus the theme detail screen, 22 sound, 26 hot word, 27 hot word plus the news screen,
     * 28 theme plus the category screen; any other value gives home. The result is kept only if it
     * names an existing page: for example, open_page 4 with the font page turned off gives -1,
     * currentTab stays as it was, and setupViewPager falls back to home.
     */
    private void parseIntentTab() {
        int initPage = -1;
        Intent intent = getIntent();

        if (intent.hasExtra("pub_id") && intent.hasExtra("open_page")) {
            int id = intent.getIntExtra("pub_id", -1);
            int openPage = intent.getIntExtra("open_page", -1);
            switch (openPage) {
                case 2:
                    initPage = themeIndex;
                    break;
                case 3:
                    initPage = emojiIndex;
                    break;
                case 4:
                    initPage = fontIndex;
                    break;
                case 5:
                    // The detail screen is opened only when a theme key is present, but the theme
                    // tab is chosen either way.
                    String theme = intent.getStringExtra("theme_key");
                    if (!TextUtils.isEmpty(theme)) {
                        Item item = new Item();
                        item.key = theme;
                        startActivity(ThemeDetailActivity.createIntentWithItem(getActivity(), item, "notify", id));
                    }
                    initPage = themeIndex;
                    break;
                case 22:
                    initPage = soundIndex;
                    break;
                case 26:
                    initPage = hotWordIndex;
                    break;
                case 27:
                    String url = intent.getStringExtra("newsUrl");
                    String newsId = intent.getStringExtra("newsId");
                    // The news screen needs a non-empty URL; without one, only the hot word tab is
                    // chosen.
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(NewsDetailActivity.createIntent(getActivity(), "", url, newsId, "push_notif"));
                    }
                    initPage = hotWordIndex;
                    break;
                case 28:
                    String tKey = intent.getStringExtra("theme_key");
                    String title = intent.getStringExtra("title");
                    // The category screen needs both a theme key and a title.
                    if (!TextUtils.isEmpty(tKey) && !TextUtils.isEmpty(title)) {
                        startActivity(CategoryThemesActivity.createIntent(getActivity(), tKey, title, 3));
                    }
                    initPage = themeIndex;
                    break;
                default:
                    initPage = homeIndex;
                    break;
            }
        } else if (Font.isSupport() && intent.hasExtra("fontPath") && intent.hasExtra("fontName")) {
            initPage = fontIndex;
        } else if (intent.hasExtra("currentFragment")) {
            String tabTab = getIntent().getStringExtra("currentFragment");
            if ("theme".equals(tabTab)) {
                initPage = themeIndex;
            } else if (Font.isSupport() && "fonts".equals(tabTab)) {
                initPage = fontIndex;
            } else if ("emoji".equals(tabTab)) {
                initPage = emojiIndex;
            }
        } else {
            // These branches close the drawer, which needs drawer to be assigned, so this method
            // must run after the views are looked up in onCreate.
            boolean openThemePage = getIntent().getBooleanExtra("from_third", false);
            boolean openEmojiTab = getIntent().getBooleanExtra("from_third_emoji", false);
            boolean openSoundTab = getIntent().getBooleanExtra("from_third_sound", false);
            if (openThemePage) {
                drawer.closeDrawer(navigationView);
                initPage = themeIndex;
            } else if (openEmojiTab) {
                initPage = emojiIndex;

                drawer.closeDrawer(navigationView);
            } else if (openSoundTab && Sound.isSupport()) {
                drawer.closeDrawer(navigationView);
                initPage = soundIndex;
            }
        }
        if (isValidPage(initPage)) {
            currentTab = initPage;
        }
    }

    /**
     * The two string resources serve as the toggle's open and close accessibility descriptions.
     * Opening the drawer logs the menu and prefetches URLs, and closing it logs a dismiss event.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.add, R.string.remove) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                TraceLogger.logEvent(NavigationActivityOld.this, "app_menu", "page_dismiss", "item");
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                TraceLogger.logEvent(NavigationActivityOld.this, "app_menu", "show", "page");
                UrlUtils.prefetch(NavigationActivityOld.this);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
    }

    /**
     * With accounts enabled, both the header and the option button toggle the account section;
     * otherwise the header click goes to NavHeaderClickListener and the button is hidden. The menu
     * and red dots are refreshed at the end.
     */
    private void setupNavigationHeader() {
        navigationView.setNavigationItemSelectedListener(this);

        headerView = navigationView.inflateHeaderView(R.layout.nav_header);
        titleText = (AppCompatTextView) headerView.findViewById(R.id.nav_header_title);
        subtitleText = (AppCompatTextView) headerView.findViewById(R.id.nav_header_subtitle);
        optionButton = (AppCompatImageButton) headerView.findViewById(R.id.nav_header_option);
        headerImage = (ImageView) headerView.findViewById(R.id.nav_header_image);
        if (AppConfig2.ENABLE_ACCOUNT) {
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountExpanded = !accountExpanded;
                    refreshMenu();
                    TraceLogger.logEvent(NavigationActivityOld.this, "app_menu", "account", "item");
                }
            });
            optionButton.setVisibility(View.VISIBLE);
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountExpanded = !accountExpanded;
                    refreshMenu();
                }
            });
        } else {
            optionButton.setVisibility(View.GONE);
            headerView.setOnClickListener(new NavHeaderClickListener(this));
        }

        refreshMenu();
        refreshRedDots();
    }

    /**
     * Collapses the account section and rebuilds the menu; updateLoginState calls it on every
     * login change.
     */
    private void resetExpanded() {
        accountExpanded = false;
        refreshMenu();
    }

    /**
     * Rebuilds the drawer for one of four cases: online or offline, expanded or collapsed. Online
     * and expanded shows the account menu. Offline and expanded attaches the login header and
     * empties the menu. Both collapsed cases detach the login header and show the main menu, which
     * drops group_1 when there are no tabs and drops three entries in the lite build. After every
     * case, the billing entry is checked and the lite build swaps the about entry for the update
     * and version entries.
     */
    private void refreshMenu() {
        if (UserAccountManager.isUserOnline(getApplicationContext())) {
            if (navigationView.getHeaderCount() == 2) {
                navigationView.removeHeaderView(anonymousHeaderView);
            }

            if (accountExpanded) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.menu_navigation_expand);
                optionButton.setImageResource(R.drawable.nav_header_option_rotate);
            } else {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.menu_navigation);
                if (tabCount == 0) {
                    navigationView.getMenu().removeGroup(R.id.group_1);
                }

                if (AppConfig2.IS_LITE) {
                    navigationView.getMenu().removeItem(R.id.nav_personal_dictionary);
                    navigationView.getMenu().removeItem(R.id.nav_feedback);
                    navigationView.getMenu().removeItem(R.id.nav_billing);
                }
                optionButton.setImageResource(R.drawable.nav_header_option);
                refreshRedDots();
            }
        } else {
            if (accountExpanded) {
                if (anonymousHeaderView == null) {
                    anonymousHeaderView = getLayoutInflater().inflate(R.layout.nav_header_anonymous, null);
                }
                if (navigationView.getHeaderCount() < 2) {
                    navigationView.addHeaderView(anonymousHeaderView);
                }
                facebookButton = (AppCompatButton) anonymousHeaderView.findViewById(R.id.account_login_facebook);
                googleButton = (AppCompatButton) anonymousHeaderView.findViewById(R.id.account_login_google);
                AppCompatButton infoButton = (AppCompatButton) anonymousHeaderView.findViewById(R.id.channel_info);
                // Listeners are set again on every expand; that is harmless because
                // setOnClickListener replaces the previous listener.
                googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without GET_ACCOUNTS, a request goes out with the account code, and
                        // onRequestPermissionsResult starts the picker once it is granted.
                        if (!PermissionUtils.isGranted(v.getContext(), Manifest.permission.GET_ACCOUNTS)) {
                            ActivityCompat.requestPermissions(NavigationActivityOld.this, new String[] {Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_PERMISSION_ACCOUNT);
                        } else {
                            startGoogleLogin();
                        }
                    }
                });
                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Facebook login needs a network connection; the callback is registered
                        // before the login starts so the result reaches facebookCallback.
                        if (!NetworkUtils.isConnected(v.getContext())) {
                            Snackbar.make(coordinatorLayout, getString(R.string.no_network_connected_toast), Snackbar.LENGTH_SHORT).show();
                        } else {
                            TraceLogger.logEvent(NavigationActivityOld.this, "account", "account_facebook", "item");
                            UserAccountManager.registerFacebookCallback(facebookCallback);
                            UserAccountManager.loginWithFacebook((Activity) NavigationActivityOld.this);
                        }
                    }
                });

                navigationView.getMenu().clear();
                optionButton.setImageResource(R.drawable.nav_header_option_rotate);
            } else {
                if (navigationView.getHeaderCount() == 2) {
                    navigationView.removeHeaderView(anonymousHeaderView);
                }
                optionButton.setImageResource(R.drawable.nav_header_option);
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.menu_navigation);

                refreshRedDots();
                if (tabCount == 0) {
                    navigationView.getMenu().removeGroup(R.id.group_1);
                }

                if (AppConfig2.IS_LITE) {
                    navigationView.getMenu().removeItem(R.id.nav_personal_dictionary);
                    navigationView.getMenu().removeItem(R.id.nav_feedback);
                    navigationView.getMenu().removeItem(R.id.nav_billing);
                }
            }
        }
        hideBillingMenuItem();
        if (AppConfig2.IS_LITE) {
            MenuItem aboutItem = navigationView.getMenu().findItem(R.id.nav_about);
            if (aboutItem != null) {
                aboutItem.setVisible(false);
            }
            MenuItem updateItem = navigationView.getMenu().findItem(R.id.nav_update);
            if (updateItem != null) {
                updateItem.setVisible(true);
            }
            MenuItem versionItem = navigationView.getMenu().findItem(R.id.nav_version);
            if (versionItem != null) {
                versionItem.setVisible(true);
                versionItem.setTitle("6.0.4");
            }
        }
    }

    /**
     * The picker shows only accounts of type "com.google", and its result comes back in
     * onActivityResult under the plain picker request code.
     */
    private void startGoogleLogin() {
        Intent googleIntent = GoogleAccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        startActivityForResult(googleIntent, REQUEST_CODE_ACCOUNT_PICKER);
        TraceLogger.logEvent(this, "account", "account_google", "item");
    }

    /**
     * Requests the update tips asynchronously and shows the dialog on success. Server and network
     * errors are ignored, and client errors get only the base callback's handling. The call is
     * handed to addTask.
     */
    private void loadUpdateTips() {
        Call<ResultData<UpdateTipList>> task = RequestManager.getInstance().getApi().getUpdateTips();
        task.enqueue(new RequestManager.ResponseCallback<ResultData<UpdateTipList>>() {
            @Override
            public void onSuccess(Response<ResultData<UpdateTipList>> call_, ResultData<UpdateTipList> response) {
                showUpdateDialog(response.data.updateList);
            }

            @Override
            public void onClientError(Response<ResultData<UpdateTipList>> call_, RequestManager.Error error, String errMsg) {
                super.onClientError(call_, error, errMsg);
            }

            @Override
            public void onServerError(Response<ResultData<UpdateTipList>> call_, String errMsg) {
            }

            @Override
            public void onNetworkError(IOException e) {
            }
        });
        addTask(task);
    }

    /**
     * Does nothing until the pager is built. For each tab position, it finds the red-dot type of
     * that page and shows the dot when the stored state is 1, clearing it otherwise. Home and hot
     * word pages have no type and are left as they are.
     */
    private void refreshRedDots() {
        if (pagerAdapter != null) {
            for (int i = 0; i < tabCount; i ++) {
                PushMsgRedDots.RedDotsType rdType = null;
                int pageIndex = tabPages.keyAt(i);
                if (pageIndex == themeIndex) {
                    rdType = PushMsgRedDots.RedDotsType.RD_AP_THEME;
                } else if (pageIndex == fontIndex && Font.isSupport()) {
                    rdType = PushMsgRedDots.RedDotsType.RD_AP_FONT;
                } else if (pageIndex == soundIndex && Sound.isSupport()) {
                    rdType = PushMsgRedDots.RedDotsType.RD_AP_SOUND;
                } else if (pageIndex == emojiIndex) {
                    rdType = PushMsgRedDots.RedDotsType.RD_AP_EMOJI;
                }

                if (rdType != null) {
                    setTabRedDot(i, PushMsgRedDots.getState(rdType) == 1);
                }
            }
        }
    }
}
