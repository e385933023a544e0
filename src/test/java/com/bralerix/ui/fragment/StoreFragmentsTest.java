/*
 * Hosts each store page through FragmentHost the way the store tab does, with server data from the
 * stub server started once for the class, and checks what each page lists and which screen a tap
 * opens. Every test follows the same order: host the fragment, wait with idleUntil until its
 * asynchronous data has arrived, lay the list out so rows exist as child views, then click and
 * read the next started activity from the host's shadow. The list and click helpers carry the
 * wait, layout and click steps that most tests share. Tests that change shared state, such as a
 * feature config value or a status file on the server, undo it in a finally block so the other
 * tests see the normal data.
 */
package com.bralerix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.news.adapter.NewsPagerAdapter;
import com.bralerix.news.pager.BaseNewsPager;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.adapter.holder.DoubleItemHolder;
import com.bralerix.ui.adapter.holder.EmojiItemHolder;
import com.bralerix.ui.adapter.holder.ListHolder;
import com.bralerix.ui.adapter.holder.SingleItemHolder;
import com.bralerix.widget.NewsUltimateRecyclerView;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store's pages hosted as the store tab hosts them, with server data from StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentsTest {

    @BeforeClass
    public static void serve() throws Exception {
        FragmentHost.serve();
    }

    @AfterClass
    public static void close() {
        FragmentHost.close();
    }

    /**
     * Unwraps the recycler view, waits until its adapter has rows from the server, then lays it
     * out so its children can be read.
     */
    private static RecyclerView list(View root, int id) throws Exception {
        final RecyclerView list = ((UltimateRecyclerView) root.findViewById(id)).getRecyclerView();
        FragmentHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        FragmentHost.layout(list);
        return list;
    }

    /** Clicks the first shown row whose holder is of the type; returns the screen it opened. */
    private static Intent click(BaseActivity host, RecyclerView list, Class<?> holderType) {
        // Only rows that are laid out are visited, so a holder type that is not yet on screen is
        // not found and the helper returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holderType.isInstance(holder)) {
                (holder instanceof EmojiItemHolder ? ((EmojiItemHolder) holder).container : holder.itemView).performClick();
                // Reading the next started activity consumes it from the host's record, so a later
                // read sees only newer launches.
                return shadowOf(host).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void storeShowsItsTabs() throws Exception {
        KikaStoreFragment store = new KikaStoreFragment();
        BaseActivity host = FragmentHost.host(store).get();
        ViewPager pager = (ViewPager) store.getView().findViewById(R.id.view_pager);

        // Five tabs, with home first and emoji third.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(host.getString(R.string.title_home), pager.getAdapter().getPageTitle(0).toString());
        assertEquals(host.getString(R.string.title_emoji), pager.getAdapter().getPageTitle(2).toString());
        // The toolbar is hidden when the store is hosted as a tab.
        assertEquals(View.GONE, store.getView().findViewById(R.id.toolbar).getVisibility());
        // Moving to the theme tab and idling lets the page change listener run; endPageLog then
        // reports that tab's index.
        pager.setCurrentItem(store.themeTabIndex);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(store.themeTabIndex, store.endPageLog());
    }

    @Test
    public void storeTabsShowPushRedDots() throws Exception {
        // The push message's builtin content asks for a red dot on the theme tab.
        com.bralerix.pushmsg.PushManager.getInstance().registerPushMsg("fcm", "{\"errorCode\":0,\"data\":{\"pubId\":43,\"msgType\":3,"
                + "\"trigCondition\":1,\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2099-12-31 23:59:59\","
                + "\"content\":{\"builtin\":{\"type\":2,\"redDots\":{\"apTheme\":1}}}}}", "m43");
        // The push is registered in the background, so the store is only built once the theme
        // dot's state reads 1; otherwise the tab could be drawn without its dot.
        FragmentHost.idleUntil(() -> PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_AP_THEME) == 1);
        KikaStoreFragment store = new KikaStoreFragment();
        FragmentHost.host(store);
        TabLayout tabs = (TabLayout) store.getView().findViewById(R.id.tab_layout);
        // Each tab's custom view carries the dot as its icon view.
        View dot = tabs.getTabAt(store.themeTabIndex).getCustomView().findViewById(android.R.id.icon);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The emoji tab, with no dot in the message, keeps its dot hidden.
        assertEquals(View.GONE, tabs.getTabAt(store.emojiTabIndex).getCustomView().findViewById(android.R.id.icon).getVisibility());

        // Opening the tab clears its dot.
        ((ViewPager) store.getView().findViewById(R.id.view_pager)).setCurrentItem(store.themeTabIndex);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void storeWarnsOfAnUpdate() throws Exception {
        // A large update version code makes the store show its update warning; the finally block
        // clears it because the config manager is a shared singleton.
        FeatureConfigManager.getInstance().set("update_version_code", "99999");
        try {
            KikaStoreFragment store = new KikaStoreFragment();
            BaseActivity host = FragmentHost.host(store).get();
            View bar = store.getView().findViewById(R.id.warning_bar);
            assertEquals(View.VISIBLE, bar.getVisibility());

            // The update tip of the server comes as a dialog.
            FragmentHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(FragmentHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New version"));

            bar.performClick();
            // The bar opens a view intent whose data carries the URL-encoded
            // utm_source=warning_bar parameter, %3D being the encoded equals sign.
            Intent store2 = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store2.getAction());
            assertTrue(store2.getDataString().contains("utm_source%3Dwarning_bar"));
        } finally {
            FeatureConfigManager.getInstance().set("update_version_code", null);
        }
    }

    @Test
    public void homeShowsLayoutAndOpensATheme() throws Exception {
        // The fragment is built through its factory method rather than a bare constructor.
        CategoryHomeFragment home = CategoryHomeFragment.newInstance(false, null, null, 0);
        BaseActivity host = FragmentHost.host(home).get();
        RecyclerView list = list(home.getView(), R.id.home_list);

        // A single-item row opens the theme detail screen.
        Intent detail = click(host, list, SingleItemHolder.class);
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Three themes two a row: the second row's right card stays empty.
        RecyclerView.ViewHolder lastPair = null;
        ListHolder tags = null;
        // Walks the shown rows, keeping the last pair row and the last tag list row; with three
        // themes shown two to a row, the last pair holds only one card.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof DoubleItemHolder) {
                lastPair = holder;
            } else if (holder instanceof ListHolder) {
                tags = (ListHolder) holder;
            }
        }
        // An empty right slot is INVISIBLE, not GONE, so the left card keeps its half width.
        assertEquals(View.INVISIBLE, lastPair.itemView.findViewById(R.id.right_item).getVisibility());
        // A tag of the list opens the themes of that category.
        RecyclerView tagList = (RecyclerView) tags.itemView.findViewById(R.id.recycler_view);
        // The nested tag list needs its own layout pass before its first child exists.
        FragmentHost.layout(tagList);
        tagList.getChildAt(0).findViewById(com.elvirio.R.id.text).performClick();
        assertEquals(CategoryThemesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheFallbackThemesOnAServerError() throws Exception {
        // The status file sits inside the served home resource folder, next to the page the home
        // screen loads.
        java.io.File status = new java.io.File(new java.io.File(FragmentHost.class.getResource("/server/v1/home").toURI()), "page.status");
        // The file carries the status 503 for this test only; finally deletes it so later tests
        // get the normal home page.
        java.nio.file.Files.write(status.toPath(), "503".getBytes());
        try {
            CategoryHomeFragment home = CategoryHomeFragment.newInstance(false, null, null, 0);
            BaseActivity host = FragmentHost.host(home).get();
            final View list = home.getView().findViewById(R.id.home_list);
            // The list is laid out before waiting because shows() checks the views that are on
            // screen.
            FragmentHost.layout(list);
            // The fallback themes appear only after the failed request returns, so the test waits
            // for the first of them.
            FragmentHost.idleUntil(() -> FragmentHost.shows(list, "Blue"));
            assertTrue(FragmentHost.shows(list, "Blue"));
            assertTrue(FragmentHost.shows(list, "Green"));
            // Besides the fallback themes, the page offers the retry button.
            assertTrue(FragmentHost.shows(list, host.getString(R.string.online_retry_btn)));
        } finally {
            status.delete();
        }
    }

    @Test
    public void themesShowLayoutAndOpenLocalThemes() throws Exception {
        ThemeFragment themes = new ThemeFragment();
        BaseActivity host = FragmentHost.host(themes).get();
        RecyclerView list = list(themes.getView(), R.id.recycler_view);
        // A titled block of three cards.
        assertTrue(list.getAdapter().getItemCount() >= 4);

        // The button slides away when the list scrolls up.
        View fab = themes.getView().findViewById(R.id.fab);
        // The button's behavior belongs to its CoordinatorLayout parent, which decides how it
        // reacts to scrolling.
        android.support.design.widget.CoordinatorLayout parent = (android.support.design.widget.CoordinatorLayout) fab.getParent();
        // Returning true to a vertical nested scroll start means the behavior follows the list's
        // scroll and can slide the button away.
        assertTrue(((android.support.design.widget.CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior()
                .onStartNestedScroll(parent, fab, list, list, android.support.v4.view.ViewCompat.SCROLL_AXIS_VERTICAL));

        fab.performClick();
        Intent local = shadowOf(host).getNextStartedActivity();
        assertEquals(CategoryLocalActivity.class.getName(), local.getComponent().getClassName());
        // The button opens the local themes screen on category 0; -1 as the fallback shows the
        // extra was set.
        assertEquals(0, local.getIntExtra("extra_category", -1));
    }

    @Test
    public void categoriesShowLayoutAndOpenLocalThemes() throws Exception {
        CategoryFragment categories = new CategoryFragment();
        BaseActivity host = FragmentHost.host(categories).get();
        RecyclerView list = list(categories.getView(), R.id.recycler_view);
        // A title and one line for each of the two categories.
        assertEquals(3, list.getAdapter().getItemCount());

        categories.getView().findViewById(R.id.fab).performClick();
        // The categories page's button opens the same local screen on category 0.
        assertEquals(0, shadowOf(host).getNextStartedActivity().getIntExtra("extra_category", -1));
    }

    @Test
    public void emojisShowNotInstalledStylesAndOpenOne() throws Exception {
        // Registering this package makes one of the server's three emoji styles count as
        // installed, so it is left out of the list.
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.emoji.flat";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // The keyboard is enabled before the fragment is hosted, so the page builds with it
        // already on.
        FragmentHost.enableKeyboard();
        EmojiCategoryFragment emojis = new EmojiCategoryFragment();
        BaseActivity host = FragmentHost.host(emojis).get();
        RecyclerView list = list(emojis.getView(), R.id.recycler_view);
        // Three styles from the server, one of them installed already.
        assertEquals(2, list.getAdapter().getItemCount());

        // The first emoji row's container opens the emoji detail screen.
        Intent detail = click(host, list, EmojiItemHolder.class);
        assertEquals(EmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void newsShowsFeaturedAndPagedNewsAndOpensOne() throws Exception {
        NewsFragment news = NewsFragment.newInstance("test");
        BaseActivity host = FragmentHost.host(news).get();
        final RecyclerView list = ((NewsUltimateRecyclerView) news.getView().findViewById(R.id.recycler_view)).getRecyclerView();
        // News arrive asynchronously; the wait ends at the first item, and the count below checks
        // the whole load.
        FragmentHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Two featured and four paged news.
        assertTrue(list.getAdapter().getItemCount() >= 6);
        FragmentHost.layout(list);

        // The first row opens the news detail screen.
        list.getChildAt(0).performClick();
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsListsEachItemOnce() throws Exception {
        final NewsFragment news = NewsFragment.newInstance("test");
        FragmentHost.host(news);
        // Waits for the first load, the featured two plus the first page, before asking for more.
        FragmentHost.idleUntil(() -> news.adapter.getDataCount() > 0);
        // The featured two and the first page of four, the featured two not listed again; loading more
        // (the list may have asked already, on a slow machine) adds the one news after the first page.
        news.onLoadMore(null, 0);
        // Waiting for at least seven and then checking for exactly seven means a duplicated
        // featured item would fail the test with eight or more.
        FragmentHost.idleUntil(() -> news.adapter.getDataCount() >= 7);
        assertEquals(7, news.adapter.getDataCount());
    }

    @Test
    public void hotWordsTabShowsNews() throws Exception {
        final HotWordFragment hot = HotWordFragment.newInstance("test");
        FragmentHost.host(hot);
        // once the feed has loaded, a pull brings its four news and an ad cell: the tip counts the news
        final BaseNewsPager feed = ((NewsPagerAdapter) ((ViewPager) hot.getView().findViewById(R.id.view_pager)).getAdapter()).getPager(0);
        // Both the loading view and the refresh spinner must be done first, so the pull starts
        // after the initial load.
        FragmentHost.idleUntil(() -> feed.getRootView().findViewById(R.id.fl_loading).getVisibility() == View.GONE
                && !((SwipeRefreshLayout) feed.getRootView().findViewById(R.id.pager_refresh)).isRefreshing());
        feed.onRefresh();
        // The tip counts the four news and not the ad cell, so it reads 4 rather than 5.
        FragmentHost.idleUntil(() -> FragmentHost.shows(feed.getRootView(), "4 new stories"));
        assertTrue(FragmentHost.shows(feed.getRootView(), "4 new stories"));
        // The layout runs inside the wait, so rows that arrive later are laid out before each
        // check.
        FragmentHost.idleUntil(() -> {
            FragmentHost.layout(hot.getView());
            return FragmentHost.shows(hot.getView(), "Page one");
        });
        assertTrue(FragmentHost.shows(hot.getView(), "Page one"));
    }
}
