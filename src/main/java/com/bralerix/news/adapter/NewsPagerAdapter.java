/*
 * Backs a ViewPager of news tabs with one pager per tab model, created on first use by getPager
 * and cached by pager id. instantiateItem shows a pager's root view in the container, and
 * destroyItem only detaches it, so the pager outlives scrolling away.
 */
package com.bralerix.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.news.model.NewsPagerModel;
import com.bralerix.news.pager.BaseNewsPager;
import com.bralerix.news.pager.FeedPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The news tabs: one pager per tab model, made when it is first needed and kept (by pager id)
 * until the tabs go away. The tab titles are the models' names.
 */
public class NewsPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<NewsPagerModel> models;
    /**
     * Keeps pagers in creation order; two models that share one pagerId also share one pager.
     */
    private final Map<String, BaseNewsPager> pagers = new LinkedHashMap<>();

    public NewsPagerAdapter(Context context, ArrayList<NewsPagerModel> models) {
        this.context = context;
        this.models = models;
    }

    public BaseNewsPager getPager(int position) {
        NewsPagerModel model = models.get(position);
        BaseNewsPager pager = pagers.get(model.pagerId);
        if (pager == null) {
            pager = new FeedPager(context, model);
            pagers.put(model.pagerId, pager);
        }
        return pager;
    }

    /** The pagers made so far, by pager id. */
    public Map<String, BaseNewsPager> getPagers() {
        return pagers;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return models.get(position).pagerName;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPager(position).getRootView();
        // A cached root view may still be attached elsewhere, and Android throws if a view that
        // has a parent is added again, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself.
        return view == object;
    }
}
