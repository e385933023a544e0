/*
 * Runs the sticker panel: a top bar with tabs, a store button, a search button and a dismiss
 * button, over a ViewPager with one StickerContentView per sticker group. show() refreshes the bar
 * and starts an asynchronous load of local groups; onGroupsLoaded fills the adapter, links tabs
 * and pager, restores the last shown group from preferences and builds one icon tab per group.
 * onPageSelected saves the selected group key and wakes the cached page view, and onSaveSuccess
 * inserts a saved group at index 1 in both pager and tabs. destroy detaches the adapter and all
 * tab and page listeners.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.sticker.EventArgs;
import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.bralerix.inputmethod.keyboard.sticker.StickerEvent;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Also receives page changes, clicks, view-shown tracking callbacks and group load and save
 * results.
 */
public class Sticker2ContainerLayout extends RelativeLayout
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        StickerTracker.TrackCallback,
        StickerSuggestionManager.GroupsLoadedListener, StickerSuggestionManager.GroupSaveListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerPagerAdapter adapter;
    /**
     * Tinted placeholder, used both while a tab icon loads and when it fails.
     */
    private Drawable loadingIcon;
    private int tintColor;
    /**
     * Only the most recent loader is kept; starting a new load or clearing memory cancels the
     * previous one.
     */
    private StickerSuggestionManager.LoadGroupsTask stickerLoader;
    private FrameLayout actionContainer;
    private ImageView giphyButton;

    public Sticker2ContainerLayout(Context context) {
        super(context);
        init();
    }

    public Sticker2ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Sticker2ContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View createTabIcon(ViewGroup parent, StickerGroup stickerGroup) {
        // Each tab icon is a 24 dp square filled asynchronously by Glide from the group's icon.
        AppCompatImageView iconView = new AppCompatImageView(parent.getContext());
        int size = DensityUtils.dp2px(AppHelper.getContext(),24.0F);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(size,size);
        iconView.setLayoutParams(p);
        Glide.with(parent.getContext()).
                load(stickerGroup.icon)
                .placeholder(loadingIcon)
                .error(loadingIcon)
                .into(iconView);
        return iconView;
    }

    private void openGiphySearch(Context context) {
        EventArgs args = new EventArgs();

        // Index 0 holds the group keys in pager order, 1 holds one tab.getCustomView() entry per tab, and 2
        // holds the selected tab position. The sticker board is closed after posting.
        List<String> groupKeys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            groupKeys.add(adapter.getGroup(i).key);
        }
        args.put(0, groupKeys);
        List<Object> keys = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            keys.add(tab.getCustomView());
        }
        args.put(1, keys);

        args.put(2, tabLayout.getSelectedTabPosition());
        // The event is posted before the sticker board closes, so listeners receive the current
        // groups, tab views and selection.
        EventBus2.getInstance().post(StickerEvent.class, args);
        KeyboardHelper.closeModule(ModuleCreator.BOARD_STICKER);
        TraceLogger.logEvent(context, "layout_sticker2_giphy_search", "click_giphy_search", "click", Analytics.newParams());
    }

    /**
     * Shows or hides the notify icon on the store button.
     */
    private void setNotifyIconVisible(boolean visible) {
        // The visibility flag is also stored as the container's tag, which onClick reads back as a
        // Boolean on a store tap.
        AppCompatImageView notifyIcon = (AppCompatImageView) actionContainer.findViewById(R.id.notify_icon);
        actionContainer.setTag(visible);
        notifyIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    private void init() {
        loadingIcon = ContextCompat.getDrawable(AppHelper.getContext(),R.drawable.sticker_loading);
        tintColor = this.getContext().getResources().getColor(R.color.text_color_primary);
        // Tinted with the primary text color.
        loadingIcon = BitmapUtils.tint(loadingIcon,tintColor);
        int height =this.getContext().getResources().getDimensionPixelSize(R.dimen.sticker2_tab_height);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        viewPager = new ViewPager(this.getContext());
        viewPager.setBackgroundResource(R.color.white);
        // The theme is set on the context before the bar layout is inflated below, so the inflated
        // views use it.
        getContext().setTheme(R.style.AppTheme);

        RelativeLayout barLayout = (RelativeLayout) inflater.inflate(R.layout.view_sticker2_tab, this, false);
        tabLayout = (TabLayout) barLayout.findViewById(R.id.tab_layout);
        actionContainer = (FrameLayout) barLayout.findViewById(R.id.action);
        giphyButton = (ImageView) barLayout.findViewById(R.id.giphy_search);
        giphyButton.setOnClickListener(this);
        // The search button is shown only when giphy search is enabled in config and the device is
        // in portrait.
        if (isGiphySearchEnabled()) {
            giphyButton.setVisibility(VISIBLE);
        } else {
            giphyButton.setVisibility(GONE);
        }
        actionContainer.setOnClickListener(this);
        // The config flag hides the store button for good; otherwise show() may still hide it for
        // VIP users.
        if (AppConfig2.actionHidden) {
            actionContainer.setVisibility(GONE);
        } else {
            actionContainer.setVisibility(VISIBLE);
        }


        ImageButton dismissButton = (ImageButton) barLayout.findViewById(R.id.dismiss_btn);
        dismissButton.setOnClickListener(this);

        // The bar spans the full width at the top, with its height from the sticker2_tab_height
        // dimension.
        LayoutParams barLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        barLayoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        barLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        barLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(barLayout, barLayoutParams);

        LayoutParams pagerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The pager fills the remaining space below the view with id layout_sticker2_bar.
        pagerLayoutParams.addRule(RelativeLayout.BELOW, R.id.layout_sticker2_bar);

        addView(viewPager, pagerLayoutParams);
        // The adapter starts empty and receives its groups in onGroupsLoaded; this layout serves
        // as its track callback and save listener.
        adapter = new StickerPagerAdapter(getContext(),tintColor,this);
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
    }

    private boolean isGiphySearchEnabled() {
        return AppConfig2.giphyEnabled && InputState.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    private void getLocalStickerGroups() {
        // An earlier load still running is cancelled before a new one starts.
        if (stickerLoader != null) {
            stickerLoader.cancel(true);
        }
        if (LogUtils.isEnabled("Sticker2")) {
            Log.v("Sticker2", "getLocalStickerGroups");
        }

        // The first-time flag is read and then cleared, so only the first load ever passes true to
        // the loader.
        boolean firstTimeShow = PrefUtils.getBoolean(getContext().getApplicationContext(), "sticker2_first_time_show", true);
        if (firstTimeShow) {
            PrefUtils.putBoolean(getContext().getApplicationContext(), "sticker2_first_time_show", false);
        }
        stickerLoader = new StickerSuggestionManager.LoadGroupsTask(getContext().getApplicationContext(), this, firstTimeShow);
        // Runs on the shared thread pool rather than the default serial executor.
        stickerLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void clearMemory() {
        if (stickerLoader != null) stickerLoader.cancel(true);
        Glide.get(getContext().getApplicationContext()).clearMemory();
    }

    @Override
    public void onGroupShown(View contentView, StickerGroup group, String target, String section) {
        if (group == null) return;
        int currentItemPosition = viewPager.getCurrentItem();
        // Logs only for the page on screen: the search page with a GiphySearchView, or a page
        // whose group key matches. If page 2 shows group "abc", a callback for "abc" is logged and
        // one from a neighbouring page for "def" is dropped.
        boolean shouldTrack = (currentItemPosition == StickerPagerAdapter.SEARCH_POSITION && (contentView instanceof GiphySearchView))
                || (currentItemPosition != StickerPagerAdapter.SEARCH_POSITION && adapter.getGroup(currentItemPosition) != null
                && TextUtils.equals(adapter.getGroup(currentItemPosition).key, group.key));

        if (!shouldTrack) {
            return;
        }
        Analytics.Params params = Analytics.newParams();

        params.putParam("group_id", group.key);
        if (!TextUtils.isEmpty(group.name)) {
            params.putParam("group_name", group.name);
        }

        TraceLogger.logEventWithParams(getContext(), target, section, "show", params);
    }

    @Override
    public void onGroupsLoaded(StickerSuggestionManager.LoadGroupsTask task, List<StickerGroup> groups) {
        StickerSuggestionManager.getInstance().cacheStickerGroups(groups);
        int currentItemPosition = 0;

        // Key saved by onPageSelected; "-1" marks the search page.
        String lastDisplayGroupKey = PrefUtils.getString(getContext().getApplicationContext(),
                "sticker2_last_display_item");
        // For VIP users setGroups removes the key "1" group from this same list, so the loops
        // below index groups and the adapter alike.
        adapter.setGroups(groups);

        if (!TextUtils.equals(lastDisplayGroupKey, "-1")) {
            // Finds the saved group's index; if the key is missing the pager stays on page 0.
            for (int i = 0; i < groups.size(); i++) {
                if (TextUtils.equals(groups.get(i).key, lastDisplayGroupKey)) {
                    currentItemPosition = i;
                    break;
                }
            }
        }


        // Reattaches the adapter if destroy removed it.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(adapter);
        }
        // Links pager and tabs both ways so swiping selects a tab and tapping a tab moves the
        // pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        viewPager.setCurrentItem(currentItemPosition);
        // One icon tab per group; only the restored position is selected while tabs are added.
        for (int i = 0; i < groups.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(createTabIcon(tabLayout, adapter.getGroup(i)));
            boolean select = currentItemPosition == i;
            tabLayout.addTab(tab, select);
        }

        // "unknown" remains only when no group exists at the index, for example an empty group
        // list with index 0.
        String currentGroup = "unknown";
        if(currentItemPosition == StickerPagerAdapter.SEARCH_POSITION){
            currentGroup = "-1";
        }else if(groups.size() > currentItemPosition){
            currentGroup = groups.get(currentItemPosition).key;
        }

        // When the first-show preference and search are both enabled, search opens at once and
        // closes the board instead of logging the show event; show() hides the pager in the same
        // case.
        if (PrefUtils.getBoolean(getContext(), "giphySearchPopShowFirst", false) && isGiphySearchEnabled()) {
            openGiphySearch(getContext());
        } else {
            Analytics.Params params = Analytics.newParams();
            params.putParam("current", currentGroup);
            params.putParam("index", String.valueOf(currentItemPosition));
            params.putParam("is_anim", String.valueOf(StickerSuggestionManager.getInstance().enabled));
            TraceLogger.logEvent(getContext(),"keyboard_sticker2","container", "show",params);
        }

    }

    @Override
    public void onSaveSuccess(final StickerGroup group) {
        // A newly saved group goes to index 1, right after the first group; the pager and a
        // selected tab move to it.
        this.adapter.insertGroup(1, group);
        this.viewPager.setCurrentItem(1);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(createTabIcon(tabLayout, group));
        tabLayout.addTab(tab, 1, true);
    }

    public void show() {
        if (!AppConfig2.actionHidden) {
            // VIP users do not see the store button.
            if (AccountManager2.getInstance().isVip()) {
                actionContainer.setVisibility(GONE);
            } else {
                actionContainer.setVisibility(VISIBLE);
            }
        }

        if (PrefUtils.getBoolean(getContext(), "giphySearchPopShowFirst", false) && isGiphySearchEnabled()) {
            // Hidden because onGroupsLoaded will open search and close the board in this case.
            viewPager.setVisibility(INVISIBLE);
        } else {
            viewPager.setVisibility(VISIBLE);
        }

        StickerSuggestionManager.getInstance().refreshLabelDisplay();
        // Registered here and removed again in destroy.
        viewPager.addOnPageChangeListener(this);
        // The notify dot stays until the store button is tapped, which sets this preference to
        // false.
        boolean showNotify = PrefUtils.getBoolean(getContext().getApplicationContext(), "sticker2_first_time_show_notify", true);
        setNotifyIconVisible(showNotify);
        getLocalStickerGroups();
    }

    @Override
    public void onSaveFailed(final StickerGroup group) {
        KeyboardHelper.showMessageResource(R.string.sticker2_action_save_failed, Toast.LENGTH_SHORT);
    }

    public void destroy() {
        // Listeners are removed and pages cleared before the adapter is detached, so no page
        // callback reaches a half-cleared adapter.
        viewPager.removeOnPageChangeListener(this);
        this.adapter.clear();
        viewPager.setAdapter(null);
        viewPager.clearOnPageChangeListeners();
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        if (v == actionContainer) {
            Intent intent = new Intent(v.getContext(), Sticker2StoreActivity.class);
            // NEW_TASK lets the activity start from a non-activity context; CLEAR_TASK replaces
            // any task already holding it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            v.getContext().startActivity(intent);
            PrefUtils.putBoolean(v.getContext().getApplicationContext(),
                    "sticker2_first_time_show_notify", false);
            // The tag is the Boolean stored by setNotifyIconVisible during show().
            boolean hasNotify = (Boolean) v.getTag();
            Analytics.Params params = Analytics.newParams();
            params.putParam("notify", String.valueOf(hasNotify));
            TraceLogger.logEvent(v.getContext(), "keyboard_sticker2_container", "click_store", "click", params);
        } else if (v.getId() == R.id.dismiss_btn) {
            KeyboardHelper.closeModule(ModuleCreator.BOARD_STICKER);
        } else if (v.getId() == R.id.giphy_search) {
            openGiphySearch(v.getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The search position is saved as "-1"; any other position is saved as its group's key,
        // which onGroupsLoaded reads back.
        String groupKey = position == StickerPagerAdapter.SEARCH_POSITION ?
                "-1" : adapter.getGroup(position).key;
        if (LogUtils.isEnabled("Sticker2")) {
            Log.v("Sticker2", String.format("onPageSelected, save current page %1$s", groupKey));
        }

        PrefUtils.putString(getContext(), "sticker2_last_display_item", groupKey);

        // The cached view is null when the page was never built, was destroyed or was collected,
        // and then nothing is shown.
        View view = adapter.getCachedView(position);
        if (view instanceof StickerContentView) {
            ((StickerContentView) view).showContent();
            ((StickerContentView) view).onShown();
        } else if (view instanceof GiphySearchView) {
            ((GiphySearchView) view).showContent();
            ((GiphySearchView) view).onShown();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one StickerContentView per group and keeps weak references to built pages by position
     * so the container can reach them.
     */
    private static class StickerPagerAdapter extends PagerAdapter {
        private List<StickerGroup> groups;
        private StickerSuggestionManager.GroupSaveListener listener;
        private Context context;
        private int color;
        /**
         * Weak references keep the cache from holding pages the pager has destroyed.
         */
        private SparseArrayCompat<WeakReference<View>> viewCache;
        /**
         * Guards writes to the group list and the view cache.
         */
        private final Object lock = new Object();
        private StickerTracker.TrackCallback trackCallback;

        /**
         * Never a valid pager index; marks the search page in saved keys and comparisons.
         */
        private static int SEARCH_POSITION = -1;
        private boolean cleared = false;
        /**
         * When true, getCount reports no pages; insertGroup sets it back to false.
         */
        private boolean hidden = false;

        StickerPagerAdapter(Context context, int color, StickerTracker.TrackCallback trackCallback) {
            this.context = context;
            groups = new ArrayList<>();
            this.color = color;
            this.viewCache = new SparseArrayCompat<>();
            this.trackCallback = trackCallback;
        }

        private View createContentView(StickerGroup group) {
            // Tracking callback, color and adapter are set before the group, and loading is shown
            // until showContent runs.
            StickerContentView view = new StickerContentView(context);
            view.setOnTrackCallback(trackCallback);
            view.setColor(color);
            view.attachAdapter();
            view.showLoading();
            if (LogUtils.isEnabled("Sticker2")) {
                Log.v("Sticker2","createSticker2ContentView->" + group.key);
            }
            view.setSticker2Group(group);
            view.showContent();
            return view;
        }

        private void cacheView(int position, View view) {
            synchronized (lock) {
                viewCache.put(position, new WeakReference<>(view));
            }
        }

        public View getCachedView(int position) {
            // Returns null if nothing was cached at the position or the view was already
            // collected.
            WeakReference<View> ref = viewCache.get(position);
            if (ref != null) {
                return ref.get();
            }
            return null;
        }

        public void clear() {
            cleared = false;
            // Empties the groups and the cache, then notifies so the pager drops its pages.
            synchronized (lock) {
                groups.clear();
                viewCache.clear();
            }
            notifyDataSetChanged();
        }

        public void insertGroup(int position, StickerGroup newGroup) {
            this.hidden = false;
            synchronized (lock) {
                groups.add(position, newGroup);
            }
            notifyDataSetChanged();
            // getItemPosition keeps PagerAdapter's POSITION_UNCHANGED, so the pager reuses
            // existing page views. The views cached from this index on are therefore rebound to
            // the groups now at their positions.
            for (int i = position; i < groups.size(); i++) {
                View view = getCachedView(i);
                if (view instanceof StickerContentView) {
                    ((StickerContentView) view).showLoading();
                    ((StickerContentView) view).setSticker2Group(groups.get(i));
                    ((StickerContentView) view).showContent();
                }
            }
        }

        void setListener(StickerSuggestionManager.GroupSaveListener listener) {
            this.listener = listener;
        }

        public void setGroups(Collection<StickerGroup> stickerGroup) {
            synchronized (lock) {
                groups.clear();
                if (AccountManager2.getInstance().isVip()) {
                    // Removes the first key "1" group from the caller's collection and stops
                    // iterating right after, so the iterator is not advanced over the changed
                    // collection.
                    for (StickerGroup gourp : stickerGroup) {
                        if (TextUtils.equals(gourp.key, "1")) {
                            stickerGroup.remove(gourp);
                            break;
                        }
                    }
                }
                groups.addAll(stickerGroup);
            }
            notifyDataSetChanged();
        }

        public StickerGroup getGroup(int position) {
            // Throws for any index outside the list, including SEARCH_POSITION.
            return groups.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // recycle
            if (viewCache.get(position) != null) {
                viewCache.remove(position);
                if (LogUtils.isEnabled("Sticker2")) {
                    Log.v("Sticker2","destroyItem, remove from cache");
                }
            }
            // Pages based on SearchBaseView are reset and have their adapter detached before
            // removal.
            if (object instanceof SearchBaseView) {
                ((SearchBaseView) object).reset();
                ((SearchBaseView) object).release();
            }
            container.removeView((View) object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public int getCount() {
            if (hidden) return 0;
            return this.groups.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getGroup(position).name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new page for every call, caches it weakly and adds it to the pager.
            View view = createContentView(getGroup(position));
            cacheView(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself.
            return view == object;
        }
    }
}
