/*
 * Sticker store with three tabs, trending, all and mine, paged by a ViewPager with tab titles from
 * a TabLayout. The "pushPage" extra chooses the opening tab: 29 and 31 open tab 1, 30 opens tab 0,
 * and 31 also sets pushOpened. notifyGroupUpdated passes a removed group to every created tab
 * fragment, found by the tag FragmentPagerAdapter gave it.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.bralerix.model.Sticker2;
import com.bralerix.ui.fragment.BaseStickerFragment;
import com.bralerix.ui.fragment.Sticker2AllFragment;
import com.bralerix.ui.fragment.Sticker2ManagementFragment;
import com.bralerix.ui.fragment.StickerStoreTrendingFragment;
import com.qisiemoji.inputmethod.R;

public class Sticker2StoreActivity extends ToolBarActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    StorePagerAdapter pagerAdapter;
    public boolean pushOpened = false;

    public static Intent createIntent(Context context, int pushType) {
        Intent intent = new Intent(context, Sticker2StoreActivity.class);
        intent.putExtra("pushPage", pushType);
        return intent;
    }

    /**
     * Tabs not yet created have no fragment under their tag; findFragmentByTag then returns null
     * and the instanceof check skips them.
     */
    public void notifyGroupUpdated(Sticker2.StickerGroup group) {
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = pagerAdapter.getFragmentAt(i);
            if (fragment instanceof BaseStickerFragment) {
                ((BaseStickerFragment) fragment).onStickerRemoved(group);
            }
        }
    }

    @Override
    public String getPageName() {
        return "sticker2_store";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sticker2_store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The ViewPager's id is passed as containerId because FragmentPagerAdapter builds its
        // fragment tags from the container view's id, which buildTag must match.
        pagerAdapter = new StorePagerAdapter(R.id.view_pager, this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // -1 means no page was requested; values other than 29, 30 and 31 fall through the switch
        // and leave the first tab showing.
        int type = -1;
        if (getIntent() != null) {
            type = getIntent().getIntExtra("pushPage", -1);
        }
        if (type != -1) {
            switch (type) {
                case 29:
                    if (pagerAdapter.getCount() > 1) {
                        viewPager.setCurrentItem(1);
                    }
                    break;
                case 30:
                    if (pagerAdapter.getCount() > 0) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case 31:
                    if (pagerAdapter.getCount() > 1) {
                        viewPager.setCurrentItem(1);
                    }
                    pushOpened = true;
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    static class StorePagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        Context context;
        int containerId;

        public StorePagerAdapter(int containerId, Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.context = context;
            this.containerId = containerId;
        }

        // same tag FragmentPagerAdapter gives the fragments it adds
        private String buildTag(long viewId) {
            return "android:switcher:" + containerId + ":" + viewId;
        }

        /**
         * Uses the position as the item id, matching FragmentPagerAdapter's default getItemId.
         */
        public Fragment getFragmentAt(int position) {
            return fragmentManager.findFragmentByTag(buildTag(position));
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return Fragment.instantiate(context, StickerStoreTrendingFragment.class.getName());
            } else if (position == 1) {
                return Fragment.instantiate(context, Sticker2AllFragment.class.getName());
            } else if (position == 2) {
                return Fragment.instantiate(context, Sticker2ManagementFragment.class.getName());
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = context.getString(R.string.sticker2_store_title_trending);
                    break;
                case 1:
                    title = context.getString(R.string.sticker2_store_title_all);
                    break;
                case 2:
                    title = context.getString(R.string.title_mine);
                    break;
                default:
                    title = context.getString(R.string.sticker2_store_title_trending);
                    break;
            }
            return title;
        }
    }
}
