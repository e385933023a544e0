/*
 * Hosts the store screen: a set of tabs, chosen once at construction from build flags, a
 * feature-config value and module support, is shown in a ViewPager linked to a TabLayout. Each tab
 * gets a key (0, 1, 2, …) in tabItems, and because keys are handed out in ascending order with no
 * gaps, a key also equals its pager position. onCreateView wires the pager through setupViewPager
 * and may show an update warning bar and fetch an update dialog. onResume fills the bar with a
 * setup prompt or a remote-config promo when the update bar did not claim it. Page changes clear
 * pending push red dots and log the tab name, and releaseResources undoes the pager wiring on
 * destroy.
 */
package com.bralerix.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.application.AppHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.PromoManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.PrefUtils;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateTip;
import com.bralerix.model.app.UpdateTipList;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.bralerix.request.RequestManager;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.List;

/**
 * Tab keys, not pager positions, are what currentTab, the public *TabIndex fields and
 * setCurrentTab deal in; tabPosition converts a key to a position when one is needed.
 */
public class KikaStoreFragment extends BaseFragment {

    private View fragmentView;
    private TabLayout tabLayout;
    private FrameLayout warningBar;
    private AppCompatTextView warningBarText;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Key of the selected tab, or -1 before any selection; setupViewPager replaces an invalid
     * value with homeTabIndex.
     */
    private int currentTab = -1;
    /**
     * Set once the update warning bar is shown in onCreateView, so onResume leaves the bar alone
     * instead of overwriting it with a setup or promo message.
     */
    private boolean warningShown = false;
    /**
     * Next key to hand out; only the constructor advances it.
     */
    private int tabCounter = 0;
    /**
     * Each *TabIndex holds the key of its tab, or stays -1 when that tab is disabled, so
     * comparisons against a disabled tab never match a real key (keys start at 0).
     */
    public int homeTabIndex = -1;
    public int themeTabIndex = -1;
    public int emojiTabIndex = -1;
    public int soundTabIndex = -1;
    public int fontTabIndex = -1;
    public int categoryTabIndex = -1;
    /**
     * Maps each tab key to a pair of (name used in analytics, string resource for the title).
     * Order of insertion is the tab order.
     */
    private final SparseArrayCompat<Pair<String, Integer>> tabItems = new SparseArrayCompat<>();
    /**
     * Fixed at construction and used as the adapter's page count, so tabs cannot be added or
     * removed later.
     */
    private final int tabCount;

    private String sourceKey;

    /**
     * Keys are assigned in the order home, theme, emoji, category, font, sound, skipping disabled
     * ones. Example: with home and category off and font unsupported, theme gets 0, emoji 1, sound
     * 2, and tabCount is 3.
     */
    public KikaStoreFragment() {
        if (com.qisiemoji.inputmethod.AppConfig2.HOME_TAB_ENABLED) {
            homeTabIndex = tabCounter++;
            tabItems.put(homeTabIndex, new Pair<>("home", R.string.title_home));
        }
        if (com.qisiemoji.inputmethod.AppConfig2.THEME_TAB_ENABLED) {
            themeTabIndex = tabCounter++;
            tabItems.put(themeTabIndex, new Pair<>("theme", R.string.title_theme));
        }
        if (com.qisiemoji.inputmethod.AppConfig2.EMOJI_TAB_ENABLED) {
            emojiTabIndex = tabCounter++;
            tabItems.put(emojiTabIndex, new Pair<>("emoji", R.string.title_emoji));
        }
        // The category tab depends on a runtime feature-config value equal to 1 rather than on a
        // build flag; a missing value defaults to 0, leaving the tab off.
        if (FeatureConfigManager.getInstance().getInt("tab_category", 0) == 1) {
            categoryTabIndex = tabCounter++;
            tabItems.put(categoryTabIndex, new Pair<>("category", R.string.title_category));
        }
        if (com.qisiemoji.inputmethod.AppConfig2.FONT_TAB_ENABLED && Font.isSupport()) {
            fontTabIndex = tabCounter++;
            tabItems.put(fontTabIndex, new Pair<>("font", R.string.title_font));
        }
        if (com.qisiemoji.inputmethod.AppConfig2.SOUND_TAB_ENABLED && Sound.isSupport()) {
            soundTabIndex = tabCounter++;
            tabItems.put(soundTabIndex, new Pair<>("sound", R.string.title_sound));
        }
        tabCount = tabItems.size();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the launching activity's "key_source" extra; this needs an attached activity,
        // which onAttach guarantees.
        sourceKey = getActivity().getIntent().getStringExtra("key_source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_kika_store, container, false);
        warningBar = (FrameLayout) fragmentView.findViewById(R.id.warning_bar);
        warningBarText = (AppCompatTextView) fragmentView.findViewById(R.id.warning_bar_text);
        tabLayout = (TabLayout) fragmentView.findViewById(R.id.tab_layout);
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        // With several tabs the tab strip replaces the toolbar. With exactly one, the strip is
        // hidden and the toolbar shows that tab's title in upper case. With none, the view cannot
        // be built and the method throws.
        if (tabItems.size() > 1) {
            toolbar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        } else if (tabItems.size() == 1) {
            toolbar.setVisibility(View.VISIBLE);
            String tabTitle = getString(tabItems.valueAt(0).second).toUpperCase();
            toolbar.setTitle(tabTitle);
            tabLayout.setVisibility(View.GONE);
        } else {
            throw new NullPointerException("ItemList's size must >= 1");
        }
        // Runs before the warning bar is set up, so the pager and tabs exist whatever the update
        // check decides.
        setupViewPager();
        if (PromoManager.isUpdateAvailable(getContext())) {
            // Tip 0 is marked shown by showUpdateDialog once a dialog appears, so the network
            // request is made only until one update dialog has been displayed.
            if (!PromoManager.isTipShown(0)) {
                requestUpdateTips();
            }
            warningBarText.setText(getString(R.string.warning_bar_text,
                    getString(R.string.english_ime_name_short)));
            warningBar.setVisibility(View.VISIBLE);
            warningBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.openStore(getContext(), AppLauncher.buildStoreUrl("utm_source%3Dwarning_bar"));
                    TraceLogger.logEvent(getContext(), "warning_bar", "click", "item");
                }
            });
            // Blocks onResume, which runs after this, from hiding or replacing the update bar.
            warningShown = true;
            TraceLogger.logEvent(getContext(), "warning_bar", "show", "page");
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // Detaching the pager and clearing the Glide memory cache happen before the base class
        // tears down.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setup prompt wins over the promo. When setup is not needed, the bar is hidden right
        // away and may reappear only later, from the asynchronous remote-config callback.
        if (!warningShown) {
            if (com.bralerix.manager.DialogManager.needsSetup(getContext())) {
                warningBarText.setText(getString(R.string.setup_warning_bar,
                        getString(R.string.english_ime_name)));
                warningBar.setVisibility(View.VISIBLE);
                warningBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetupWizardDialogActivity.launchWarningBar(getContext(), true);
                    }
                });
            } else {
                // Data-driven Warning Bar
                if (com.qisiemoji.inputmethod.AppConfig2.PROMO_WARNING_BAR_ENABLED) {
                    // The listener is registered with the activity, so the Tasks API drops it when
                    // that activity stops and no callback reaches a stopped screen.
                    FirebaseRemoteConfig.getInstance().fetch()
                            .addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        FirebaseRemoteConfig.getInstance().activateFetched();
                                    }
                                    // Read even when the fetch failed, in which case the
                                    // previously activated or default config values decide whether
                                    // the promo shows.
                                    if (FirebaseRemoteConfig.getInstance().getBoolean("promo_kika_keyboard_switcher")) {
                                        String promoKeyboardText = FirebaseRemoteConfig
                                                .getInstance().getString("promo_kika_keyboard_text");
                                        showWarningBar(promoKeyboardText);
                                    }
                                }
                            });
                }
                // Hidden synchronously; the fetch callback above runs later and can make the bar
                // visible again through showWarningBar.
                warningBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * index is a pager position, not a tab key. Out-of-range positions and a missing tab layout
     * are ignored.
     */
    private void updateTabRedDot(int index, boolean show) {
        if (tabLayout != null && index < tabLayout.getTabCount()) {
            TabLayout.Tab selectTab = tabLayout.getTabAt(index);
            if (show) {
                showRedDot(selectTab);
            } else {
                clearTabIcon(selectTab);
            }
        }
    }

    /**
     * The red dot is drawn as the tab's icon, so clearing it means removing the icon.
     */
    private void showRedDot(TabLayout.Tab tab) {
        if (tab != null) {
            tab.setIcon(R.drawable.red_dot);
        }
    }

    /**
     * Swaps every tab's default view for a custom layout. The text colors are copied from the
     * TabLayout so selected and unselected states still look the same, and the parent's selected
     * flag is synced because the new view would otherwise not reflect the tab that is already
     * selected.
     */
    private void customizeTabs(TabLayout tabLayout) {
        final int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.design_layout_tab);
                if (tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                    textView.setTextColor(tabLayout.getTabTextColors());

                    View tabParent = (View) tab.getCustomView().getParent();
                    tabParent.setSelected(tab.isSelected());
                }
            }
        }
    }

    /**
     * An empty or null promo text hides the bar rather than showing an empty one. A click opens
     * the store listing for a fixed package.
     */
    private void showWarningBar(String text) {
        if (TextUtils.isEmpty(text)) {
            warningBar.setVisibility(View.GONE);
        } else {
            warningBarText.setText(text);
            warningBar.setVisibility(View.VISIBLE);
            warningBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.openGooglePlayWithRef(getContext(), "com.qisiemoji.inputmethod", "auto");
                }
            });
        }
    }

    /**
     * Only the first non-null tip whose position is 1 is used; an empty list or no match shows
     * nothing and leaves tip 0 unmarked, so the tips are requested again on a later onCreateView.
     */
    private void showUpdateDialog(List<UpdateTip> updateTipList) {
        if (updateTipList == null || updateTipList.size() == 0) {
            return;
        }
        UpdateTip updateTip = null;
        for (UpdateTip item : updateTipList) {
            if (item != null && item.position == 1) {
                updateTip = item;
                break;
            }
        }
        if (updateTip == null) {
            return;
        }
        MaterialDialog updateDialog;
        // Type 2 selects the image dialog with a downloaded banner; any other type gets a plain
        // title and content dialog. Both offer the same update and later buttons.
        boolean force = updateTip.type == 2;
        if (force) {
            updateDialog = new MaterialDialog.Builder(getContext())
                    .customView(R.layout.force_update_image_dialog, false)
                    .negativeText(getString(R.string.later))
                    .positiveText(getString(R.string.update))
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.negative_button_text_color))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AppLauncher.openStore(getContext(),
                                    AppLauncher.buildStoreUrl("utm_source%3Dapp_pop_up"));
                            TraceLogger.logEvent(getContext(),
                                    "app_pop_up", "update", "item");
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            TraceLogger.logEvent(getContext(),
                                    "app_pop_up", "later", "item");
                        }
                    })
                    .build();
            // The custom view may be absent, in which case the dialog shows without the banner.
            if (updateDialog.getCustomView() != null) {
                AppCompatImageView updateImage = (AppCompatImageView) updateDialog.getCustomView().findViewById(R.id.image);
                // Forces the banner image to 130 dp tall before loading, so the dialog does not
                // resize when the image arrives.
                updateImage.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 130.0F);
                final ProgressBar progressBar = (ProgressBar) updateDialog.getCustomView().findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                Glide.with(updateImage.getContext()).load(updateTip.banner)
                        .error(R.drawable.app_update_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.image_place_holder)
                        .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling, showing the error drawable or the loaded image. Only the
                        // progress bar is handled here.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                     com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(updateImage);
            }
        } else {
            updateDialog = new MaterialDialog.Builder(getContext())
                    .negativeText(getString(R.string.later))
                    .positiveText(getString(R.string.update))
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.negative_button_text_color))
                    .title(updateTip.title)
                    .content(updateTip.content)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AppLauncher.openStore(getContext(),
                                    AppLauncher.buildStoreUrl("utm_source%3Dapp_pop_up"));
                            TraceLogger.logEvent(getContext(),
                                    "app_pop_up", "update", "item");
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            TraceLogger.logEvent(getContext(),
                                    "app_pop_up", "later", "item");
                        }
                    })
                    .build();

        }
        showDialog(updateDialog);
        // Recording tip 0 as shown is what stops onCreateView from requesting update tips again.
        PromoManager.markTipShown(0);
        TraceLogger.logEvent(getContext(), "app_pop_up", "show", "page");
    }

    /**
     * Takes a tab key, converts it to a pager position and moves the pager there. onPageSelected
     * then reports the change through the page listener.
     */
    private void selectTab(int tab) {
        final int position = tabPosition(tab);
        viewPager.setCurrentItem(position);
        currentTab = tab;
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen page fragments and save their state, so
     * getItem can be called again for the same position, which creates a fresh fragment each time.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        TabPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            // Uses the count fixed in the constructor; it matches tabItems.size().
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses valueAt(position), relying on the order of tabItems matching pager positions.
            final Pair<String, Integer> tab = tabItems.valueAt(position);
            return context.getString(tab.second);
        }
    }

    private static void clearTabIcon(TabLayout.Tab tab) {
        if (tab != null) {
            tab.setIcon((Drawable) null);
        }
    }

    /**
     * Marks each tab whose push red dot is pending (state 1), as the old home does; handleRedDot
     * clears it when the tab is opened.
     */
    private void showRedDots() {
        for (int i = 0; i < tabCount; i++) {
            int key = tabItems.keyAt(i);
            // Only theme, emoji, font and sound tabs have a red-dot type; home and category map to
            // null and never get a dot. The key is used as position i here, which holds because
            // keys equal positions.
            PushMsgRedDots.RedDotsType type = key == themeTabIndex ? PushMsgRedDots.RedDotsType.RD_AP_THEME
                    : key == emojiTabIndex ? PushMsgRedDots.RedDotsType.RD_AP_EMOJI
                    : key == fontTabIndex ? PushMsgRedDots.RedDotsType.RD_AP_FONT
                    : key == soundTabIndex ? PushMsgRedDots.RedDotsType.RD_AP_SOUND : null;
            if (type != null && PushMsgRedDots.getState(type) == 1) {
                updateTabRedDot(i, true);
            }
        }
    }

    /**
     * Takes a tab key. It returns -1 for tabs without a red-dot type, and also when the dot is not
     * pending (state 1). Otherwise it returns the stored "pub_id" preference (default -1), removes
     * the dot and moves the state to 2, so the dot is not shown again.
     */
    private int handleRedDot(int currentPage) {
        int pubId = -1;
        PushMsgRedDots.RedDotsType type = null;
        if (currentPage == fontTabIndex) {
            type = PushMsgRedDots.RedDotsType.RD_AP_FONT;
        } else if (currentPage == soundTabIndex) {
            type = PushMsgRedDots.RedDotsType.RD_AP_SOUND;
        } else if (currentPage == emojiTabIndex) {
            type = PushMsgRedDots.RedDotsType.RD_AP_EMOJI;
        } else if (currentPage == themeTabIndex) {
            type = PushMsgRedDots.RedDotsType.RD_AP_THEME;
        } else {
            return pubId;
        }

        int index = tabPosition(currentPage);
        if (index >= 0 && PushMsgRedDots.getState(type) == 1) {
            pubId = PrefUtils.getInt(getContext(), "pub_id", -1);
            updateTabRedDot(index, false);
            PushMsgRedDots.setState(type, 2);
        }
        return pubId;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Hides the soft keyboard on every page change, so a keyboard opened on one page does
            // not stay over the next.
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMgr = (InputMethodManager) (getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                inputMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
            // Converts the pager position to a tab key. Everything below, the selection, the red
            // dot and the logged tab name, works on keys.
            int key = tabItems.keyAt(position);
            selectTab(key);
            int pushId = handleRedDot(key);
            Analytics.Params params = Analytics.newParams().putParam("n", tabItems.get(key).first);
            // The "push" flag is added only for a positive pub_id. A -1 from handleRedDot, or a
            // stored 0, logs the change without it.
            if (pushId > 0) {
                params.putParam("push", "1");
            }
            TraceLogger.logEventWithParams(getContext(), "Fragment", "tab_change", "item", params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setupViewPager() {
        // The pager is set up once per created view. The adapter is kept until releaseResources
        // clears pagerAdapter, so the next onCreateView after that builds a new one.
        viewPager = (ViewPager) fragmentView.findViewById(R.id.view_pager);
        if (viewPager.getAdapter() == null) {
            if (pagerAdapter == null) {
                pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getContext());
            }
            // Keeps one page on each side alive, so neighbouring pages are not recreated when
            // swiping by one.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(pagerAdapter);
            // Must come after setAdapter, because the tab layout builds its tabs from the
            // adapter's pages and titles. customizeTabs and showRedDots both need those tabs to
            // exist.
            tabLayout.setupWithViewPager(viewPager);
            customizeTabs(tabLayout);
            showRedDots();
            viewPager.addOnPageChangeListener(pageChangeListener);
            // A key set through setCurrentTab before the view was built is honoured here; a
            // missing or stale key falls back to the home tab's key, which is -1 when home is
            // disabled.
            if (currentTab < 0 || tabItems.indexOfKey(currentTab) < 0) {
                currentTab = homeTabIndex;
            }
            selectTab(currentTab);
        }
    }

    /**
     * Rejects negatives first, so the -1 of a disabled tab never counts as valid.
     */
    private boolean isValidTab(int key) {
        return key >= 0 && tabItems.indexOfKey(key) >= 0;
    }

    /**
     * Returns -1 for a key not in tabItems. Callers such as handleRedDot check for that before
     * using the result.
     */
    private int tabPosition(int key) {
        return tabItems.indexOfKey(key);
    }

    private Fragment createFragment(int position) {
        final int tab = tabItems.keyAt(position);
        Fragment fragment;
        // The "open_page" extra routes push data: 2 sends the theme key, position and count to the
        // theme page, 1 sends them to the home page, and any other value gives both pages empty
        // data (null strings and count 0).
        int openPageFlag = getActivity().getIntent().getIntExtra("open_page", -1);
        // Logs a category tab event each time the category fragment is created, which can happen
        // more than once as the state adapter recreates pages.
        if (tab == categoryTabIndex) {
            Analytics.Params params = Analytics.newParams()
                    .putParam("category_tab_click", "1");
            TraceLogger.logEventWithParams(getContext(), "tab_category", "tab_change", "category",
                    params);
            fragment = new CategoryFragment();
        } else if (tab == themeTabIndex) {
            String themeKeyPush = null;
            String categoryPush = null;
            int countPush = 0;
            if (openPageFlag == 2) {
                themeKeyPush = getActivity().getIntent().getStringExtra("theme_key");
                categoryPush = getActivity().getIntent().getStringExtra("position");
                countPush = getActivity().getIntent().getIntExtra("count", 0);
            }
            fragment = ThemeFragment.newInstance(themeKeyPush, categoryPush, countPush);
        } else if (tab == emojiTabIndex) {
            fragment = EmojiCategoryFragment.newInstance();
        } else if (tab == soundTabIndex && Sound.isSupport()) {
            //Sound
            if (com.qisiemoji.inputmethod.AppConfig2.USE_SOUND_BASE_FRAGMENT) {
                fragment = Sound.getInstance().getBaseFragment();
            } else {
                fragment = Sound.getInstance().getBaseCategoryFragment();
            }
        } else if (tab == fontTabIndex && Font.isSupport()) {
            //Font
            if (com.qisiemoji.inputmethod.AppConfig2.USE_FONT_BASE_FRAGMENT) {
                fragment = Font.getInstance().getBaseFragment();
            } else {
                fragment = Font.getInstance().getBaseCategoryFragment();
            }
        } else { // home
            String homeKeyPush = null;
            String categoryPush = null;
            int countPush = 0;
            if (openPageFlag == 1) {
                homeKeyPush = getActivity().getIntent().getStringExtra("theme_key");
                categoryPush = getActivity().getIntent().getStringExtra("position");
                countPush = getActivity().getIntent().getIntExtra("count", 0);
            }
            fragment = CategoryHomeFragment.newInstance(false, homeKeyPush, categoryPush, countPush);
        }
        return fragment;
    }

    /**
     * Ignores keys that are not tabs. A valid key only moves the pager when setupViewPager next
     * runs, since only it calls selectTab with currentTab.
     */
    public void setCurrentTab(int tab) {
        if (isValidTab(tab)) {
            currentTab = tab;
        }
    }

    /**
     * Returns the key of the last selected tab, or -1 if none was ever selected.
     */
    public int endPageLog() {
        return currentTab;
    }

    /**
     * Undoes the pager wiring: it removes page listeners, unlinks the tab layout and drops the
     * adapter. setupViewPager then builds a new adapter on the next onCreateView.
     */
    public void releaseResources() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(null);
        }
        pagerAdapter = null;
        try {
            // Clearing the image memory cache is best-effort. Any failure is only printed, so it
            // cannot break teardown.
            Glide.get(AppHelper.getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs asynchronously. A successful response goes to showUpdateDialog, server and network
     * errors are silently ignored, and client errors go to the base callback's handling. The call
     * is handed to addTask after enqueueing.
     */
    private void requestUpdateTips() {
        retrofit2.Call<ResultData<UpdateTipList>> call = RequestManager.getInstance().getDefaultApi().getUpdateTips();
        call.enqueue(new RequestManager.ResponseCallback<ResultData<UpdateTipList>>() {
            @Override
            public void onSuccess(retrofit2.Response<ResultData<UpdateTipList>> call,
                                  ResultData<UpdateTipList> response) {
                showUpdateDialog(response.data.updateList);
            }

            @Override
            public void onServerError(retrofit2.Response<ResultData<UpdateTipList>> call, String code) {

            }

            @Override
            public void onClientError(retrofit2.Response<ResultData<UpdateTipList>> call,
                                      RequestManager.Error error, String msg) {
                super.onClientError(call, error, msg);
            }

            @Override
            public void onNetworkError(IOException exception) {

            }
        });
        addTask(call);
    }
}
