/*
 * Base adapter for load-more lists that show native ad rows. Subclasses supply the page key, the
 * ad configuration values and the style. bindAd or bindAdView fills a CombineAdViewHolder, either
 * reusing a still-live view from the position cache or inflating content and starting loadAd. Ads
 * appear only after setAdEnabled(true), which also refreshes the last position bound while ads
 * were off. Show and click events are logged with the page tag from toStatPage and the row
 * position, and the holder callbacks release ad state on detach and recycle.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ad.AdEventListener;
import com.bralerix.ad.CombineAdView;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.bralerix.ui.adapter.holder.CombineAdViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.lang.ref.WeakReference;

public abstract class BaseAdAdapter extends AutoMoreRecyclerView.LoadMoreAdapter {

    /**
     * Set on every ad bind, even while ads are disabled, so setAdEnabled can redraw that row; -1
     * means no ad row has been bound yet.
     */
    protected int lastPosition = -1;
    /**
     * Weak references keyed by adapter position; a reference whose view was collected counts as a
     * miss.
     */
    private SparseArray<WeakReference<View>> adViewCache;
    private Context context;
    private boolean adEnabled = false;

    public BaseAdAdapter(Context context) {
        this.context = context;
        this.adViewCache = new SparseArray<>();
    }

    protected abstract String getPageKey();

    protected abstract String getNativeAdKey();

    protected abstract String getAdTitle();

    protected abstract String getAdUnitId();

    protected abstract int getAdLimit();

    // 1 = normal ad layout, 2 = small ad layout
    protected int getAdStyle() {
        return 1;
    }

    /**
     * Maps the four known page keys to short tags; an empty, null or unknown key gives "".
     */
    private String toStatPage(String pageKey) {
        String pageTag = "";
        if (TextUtils.isEmpty(pageKey)) {
            return pageTag;
        }
        switch (pageKey) {
            case "theme_online":
                pageTag = "theme";
                break;
            case "emoji_online":
                pageTag = "emoji";
                break;
            case "font_online":
                pageTag = "font";
                break;
            case "home":
                pageTag = "home";
                break;
        }
        return pageTag;
    }

    private void loadAd(final CombineAdViewHolder holder, final int position) {
        holder.resume();
        if (getAdStyle() == 1 || getAdStyle() == 2) {
            CombineAdView container = holder.getCombineAdView();
            if (container != null) {
                // Configured with the values from the subclass getters, then the click listener;
                // loadAd at the end starts loading.
                container.setAdSourceId(getNativeAdKey())
                        .setAdUnitId(getAdTitle())
                        .setAdTag(getAdUnitId())
                        .setAdType(getAdLimit())
                        .setHideKeyboardOnClick(false)
                        .setListener(new AdEventListener() {
                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClosed() {
                                holder.bindFailedViewClick();
                            }

                            @Override
                            public void onAdClicked() {
                                Analytics.Params params = Analytics.newParams();
                                params.putParam("n", toStatPage(getPageKey()));
                                // position is the value captured when loadAd ran, so a row that
                                // has moved since then still reports its original index.
                                params.putParam("i", String.valueOf(position));
                                TraceLogger.logUserEventWithParams(context, "app",
                                        "ad_click", "item", params);
                                Bundle bundle = new Bundle();
                                bundle.putString("fb_content_type", toStatPage(getPageKey()));
                                EventLogger.getInstance().logEvent("fb_mobile_add_to_cart", bundle,
                                        2);
                            }
                        })
                        .loadAd();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Styles other than 1 and 2 produce no holder.
        if (getAdStyle() == 1) {
            return CombineAdViewHolder.createNormal(inflater, parent);
        } else if (getAdStyle() == 2) {
            return CombineAdViewHolder.createSmall(inflater, parent);
        }
        return null;
    }

    public void bindAd(CombineAdViewHolder holder, int position) {
        bindAdView(holder, position, -1);
    }

    /**
     * A resId of -1 inflates the holder's default content for its type; any other value is used as
     * the layout to inflate.
     */
    public void bindAdView(CombineAdViewHolder holder, int position, int resId) {
        this.lastPosition = position;
        if (!adEnabled) {
            return;
        }
        WeakReference<View> viewWeakReference = adViewCache.get(position);
        // Set on every enabled bind; onViewDetachedFromWindow and onViewRecycled set it back to
        // false.
        holder.selected = true;
        if (viewWeakReference != null && viewWeakReference.get() != null) {
            holder.setContentView(viewWeakReference.get());
        } else {
            if (resId == -1) {
                holder.inflateContentForType();
            } else {
                holder.inflateContentLayout(resId);
            }
            loadAd(holder, position);
        }
        // ad_show is logged on each enabled bind, cache hit or not, so rebinding the same row logs
        // it again.
        Analytics.Params params = Analytics.newParams();
        params.putParam("n", toStatPage(getPageKey()));
        params.putParam("i", String.valueOf(position));
        TraceLogger.logUserEventWithParams(context, "app",
                "ad_show", "item", params);
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        // Only enabling refreshes a row, and only once some ad row has been bound.
        if (this.adEnabled && lastPosition != -1) {
            notifyItemChanged(lastPosition);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (adViewCache != null) {
            WeakReference<View> ref;
            // Each live reference is cleared and then the cache is emptied, so a later attach
            // starts with no cached views.
            for (int i = adViewCache.size() - 1; i >= 0; i--) {
                ref = adViewCache.valueAt(i);
                if (ref != null && ref.get() != null) {
                    ref.clear();
                }
            }
            adViewCache.clear();
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CombineAdViewHolder) {
            ((CombineAdViewHolder) holder).destroy();
            ((CombineAdViewHolder) holder).selected = false;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CombineAdViewHolder) {
            ((CombineAdViewHolder) holder).clearCallback();
            ((CombineAdViewHolder) holder).selected = false;
            ((CombineAdViewHolder) holder).onRecycled();
        }
    }
}
