/*
 * Builds the tabbed news view: a ViewPager of NewsPagerAdapter pages linked to a TabLayout, with a
 * PageChangeListener that pauses and unselects the old page and resumes and selects the new one.
 * selectedIndex is the shared state through which the lifecycle hooks and getCurrentPager reach
 * the active page. A standalone layer shows an exit bar, restyles the tabs and restores the tab
 * saved by onDestroy. An embedded one hides the exit bar and always opens on the first tab.
 */
package com.bralerix.news.layer;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.news.adapter.NewsPagerAdapter;
import com.bralerix.news.data.NewsUtils;
import com.bralerix.news.data.request.NewsRequestQueue;
import com.bralerix.news.util.NewsHelper;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.bralerix.news.manager.NewsPagerStats;
import com.bralerix.news.model.NewsPagerModel;
import com.bralerix.news.pager.BaseNewsPager;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.Map;

public class NewsTabsLayer extends NewsLayer {

    private ArrayList<NewsPagerModel> pagerModels;
    private NewsPagerAdapter pagerAdapter;
    private int selectedIndex;

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.layout_news_layer_news, null);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the current one alive; with four tabs, only the
        // far end is dropped when the first or last tab is selected.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        View exitBar = view.findViewById(R.id.btn_news_exit);

        if (embedded) {
            exitBar.setVisibility(View.GONE);
            view.findViewById(R.id.btn_news_exit_shadow).setVisibility(View.GONE);
        } else {
            exitBar.setVisibility(View.VISIBLE);
            exitBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newsModel.exitTag = "menu";
                    // Records the current tab's name as traceURI before asking the news view to
                    // exit.
                    newsModel.traceURI = getCurrentPager().pagerName;
                    NewsMessenger.getInstance().send(new NewsMsg(NewsMsg.Type.NEWS_EXIT, newsModel));
                }
            });
            ViewGroup.LayoutParams params = tabs.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.news_title_bar_height);
            tabs.setLayoutParams(params);
            tabs.setTabTextColors(ContextCompat.getColor(context, R.color.kbd_news_tab_text_color_unselected), ContextCompat.getColor(context, R.color.kbd_news_tab_text_color_selected));
            tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.kbd_news_tab_layout_underline_color));
            tabs.setBackgroundResource(R.color.op_bg_gray);
        }

        pagerModels = new ArrayList<>();
        // The China tab is inserted first only when the flag is enabled, so every other tab's
        // index depends on that flag.
        if (AppConfig2.chinaNewsEnabled) {
            pagerModels.add(new NewsPagerModel("578xH8ZdDV", "CHINA", 5, "", embedded));
        }
        pagerModels.add(new NewsPagerModel("WA2Z9XyXFu", "FOR YOU", 2, "", embedded));
        pagerModels.add(new NewsPagerModel("pnoylqzkVl", "FUNNY", 3, "", embedded));
        pagerModels.add(new NewsPagerModel("7HDexgqcE5", "VIDEOS", 4, "", embedded));

        PageChangeListener pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new NewsPagerAdapter(context, pagerModels);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);

        // Embedded layers always start on tab 0, and standalone ones restore the index saved by
        // onDestroy. For index 2, setCurrentItem makes the listener pause and unselect page 0
        // before it resumes and selects page 2.
        final int tabIndex = embedded ? 0 : NewsUtils.getNewsTabIndex();
        if (tabIndex == 0) { // ViewPager 为 0 时不会触发 onPageSelected
            pageChangeListener.onPageSelected(tabIndex);
        } else {
            viewPager.setCurrentItem(tabIndex);
        }
        return view;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The old page is paused and unselected only when the selection changes, so the direct
            // call for tab 0 just resumes and selects page 0.
            if (selectedIndex != position) {
                pagerAdapter.getPager(selectedIndex).onUnselected();
                pagerAdapter.getPager(selectedIndex).onPause();
            }
            selectedIndex = position;
            pagerAdapter.getPager(selectedIndex).onResume();
            pagerAdapter.getPager(selectedIndex).onSelected();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause reach only the selected page; the others stay in whatever state page
        // changes left them.
        pagerAdapter.getPager(selectedIndex).onResume();
        NewsPagerStats.getInstance().onStart(newsModel.isInApp);
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.getPager(selectedIndex).onPause();
        NewsHelper.onPause(context);
        NewsPagerStats.getInstance().onStop(newsModel.isInApp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every created pager is paused, unselected and destroyed, not just the selected one, and
        // then all pending requests in the shared NewsRequestQueue are cancelled.
        for (Map.Entry<String, BaseNewsPager> entry : pagerAdapter.getPagers().entrySet()) {
            entry.getValue().onPause();
            entry.getValue().onUnselected();
            entry.getValue().onDestroy();
        }
        // Only the standalone layer saves its tab, since an embedded one ignores the saved index.
        if (!embedded) {
            NewsUtils.setNewsTabIndex(selectedIndex);
        }
        NewsRequestQueue.getInstance().cancelAll();
    }

    @Override
    public void onHide() {
        super.onHide();
        NewsPagerStats.getInstance().onStop(embedded);
    }

    @Override
    public void onShow() {
        super.onShow();
        NewsPagerStats.getInstance().onStart(embedded);
    }

    /**
     * Returns the model of the selected tab; the exit bar uses its pagerName as the trace URI.
     */
    public NewsPagerModel getCurrentPager() {
        return pagerModels.get(selectedIndex);
    }
}
