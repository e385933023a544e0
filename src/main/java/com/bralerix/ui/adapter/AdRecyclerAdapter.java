/*
 * Base adapter for load-more lists that place native ads in CombineAdViewHolder rows. A subclass
 * binds an ad row through bindAd or bindAdWithParams. That call builds a NativeAdSource request
 * from the subclass's keyword, column count and prepareAdRequest hook, then loads it through the
 * Koala service. Nothing is requested until showAds sets adEnabled, and showAds then refreshes the
 * last bound position. A holder's selected flag is set at bind and cleared on detach or recycle,
 * and it decides whether a late load result may touch that holder; loaded ads are cached per
 * position and cancelled and released when the adapter leaves its RecyclerView, except for the
 * "home" and "theme_online" categories.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KoalaService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.ui.adapter.holder.CombineAdViewHolder;
import com.bralerix.widget.NewsAutoMoreRecyclerView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;
import com.zendanex.adsdk.nativeads.NativeAdSource;

import java.lang.ref.WeakReference;

public abstract class AdRecyclerAdapter extends NewsAutoMoreRecyclerView.LoadMoreAdapter {
    private Context context;
    /**
     * Weak references to ad content views keyed by adapter position; when one is still alive,
     * binding that position reuses the view and sends no new request.
     */
    private SparseArray<WeakReference<View>> holderViews;
    /**
     * Last ad shown at each adapter position, kept so that a replacement ad or detaching the
     * adapter can cancel and release it.
     */
    private SparseArray<NativeAdInfo> adCache;

    private boolean adEnabled = false;
    private boolean hasLoaded = false;
    /**
     * Set when a blocked ad triggers its single retry; a second blocked result finds it set and
     * gives up.
     */
    private boolean adLoading = false;
    /**
     * Last position passed to bindAdWithParams, -1 until the first bind; showAds refreshes this
     * row.
     */
    protected int currentPosition = -1;

    public AdRecyclerAdapter(Context context) {
        this.context = context;
        holderViews = new SparseArray<WeakReference<View>>();
        adCache = new SparseArray<NativeAdInfo>();
    }

    /**
     * Maps the subclass category to the "n" value logged with ad_show, e.g. "font_online" gives
     * "font"; null, empty or any other category such as "hot_word_layout" gives "".
     */
    private String mapCategory(String category) {
        String label = "";
        if (TextUtils.isEmpty(category)) {
            return label;
        }
        switch (category) {
            case "home":
                label = "home";
                break;
            case "theme_online":
                label = "theme";
                break;
            case "font_online":
                label = "font";
                break;
            case "emoji_online":
                label = "emoji";
                break;
        }
        return label;
    }

    private void loadNativeAd(final NativeAdSource.NativeAdItem item, final CombineAdViewHolder holder,
                              final int position) {
        // The service is looked up on each call, and results arrive through the listener below,
        // which may fire after the holder has been detached.
        KoalaService koalaService = (KoalaService) ServiceManager.getService(ServiceCreator.SERVICE_KOALA);
        koalaService.loadAd(item, new NativeAdCallbacks.SingleAdListener() {
            @Override
            public void onSuccess(NativeAdInfo adInfo) {
                String shareUrl= adInfo.getShareUrl();
                if (AdManager.getInstance(AppHelper.getContext())
                        .isKeyboardPlacement(shareUrl)) {
                    // Blocked title: retry once, then give up and log it
                    if (!adLoading) {
                        adLoading = true;
                        // Retries with the same item, holder and position; the flag set just
                        // before routes a second blocked result to the else branch.
                        loadNativeAd(item, holder, position);
                    } else {
                        if (holder.selected) {
                            holder.bindFailedViewClick();
                        }
                        // Cleared so that the next request starts with its own retry available.
                        adLoading = false;
                        TraceLogger.logPageEvent(context, "app", "forbidden_title_ad", "item",
                                TraceLogger.newParams().putParam("title", shareUrl));
                    }
                } else {
                    // A result that is not blocked also resets the retry flag for later requests.
                    adLoading = false;
                    if (holder.selected) {
                        // Only ads for a still-selected holder are cached and shown; the cache
                        // lets onDetachedFromRecyclerView cancel and release them.
                        NativeAdInfo previous = adCache.get(position);
                        // The ad being replaced is cancelled and released, except for the "home"
                        // and "theme_online" categories, where it is only overwritten in the
                        // cache.
                        if (previous != null && previous != adInfo && !"home".equals(getCategory())
                                && !"theme_online".equals(getCategory())) {
                            KoalaService service = (KoalaService) ServiceManager.getService(ServiceCreator.SERVICE_KOALA);
                            service.cancelAd(previous);
                            service.releaseAd(previous);
                        }
                        adCache.put(position, adInfo);
                        // With no combine view the ad stays cached but is not displayed.
                        if (holder.getCombineAdView() != null) {
                            holder.getCombineAdView().showKoalaAd(adInfo);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error, int errorCode) {
                // Failure resets the retry flag; the failed view is bound only if the holder is
                // still selected.
                adLoading = false;
                if (holder.selected) {
                    holder.bindFailedViewClick();
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    protected abstract String getCategory();

    protected abstract String getAdKeyword();

    protected int getColumnCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                        int viewType) {
        // View type 11 always gets the tiny holder; other types follow the column count, 1 giving
        // the normal holder and 2 the small one, and any other count returns null.
        if (viewType == 11) {
            return CombineAdViewHolder.createTiny(inflater, parent);
        } else if (getColumnCount() == 1) {
            return CombineAdViewHolder.createNormal(inflater, parent);
        } else if (getColumnCount() == 2) {
            return CombineAdViewHolder.createSmall(inflater, parent);
        }
        return null;
    }

    public void bindAd(CombineAdViewHolder holder, String keyword, final int position,
                       int layoutId) {
        // Same as bindAdWithParams with no primary or secondary parameter; a layoutId of -1 makes
        // the holder inflate content by its own type.
        bindAdWithParams(holder, keyword, position, null, null, layoutId);
    }

    public void bindAdWithParams(CombineAdViewHolder holder, String keyword, final int position,
                                 String primaryParam, String secondaryParam, int layoutId) {
        // Recorded even while ads are off so that showAds can refresh this row later.
        currentPosition = position;
        if (!adEnabled) {
            return;
        }
        WeakReference<View> ref = holderViews.get(position);
        holder.selected = true;
        // A live cached view for this position is reattached and no request is sent, but the
        // callback and the ad_show log below still run.
        if (ref != null && ref.get() != null) {
            holder.setContentView(ref.get());
        } else {
            if (layoutId == -1) {
                holder.inflateContentForType();
            } else {
                holder.inflateContentLayout(layoutId);
            }
            holder.resume();
            // The request uses the caller's keyword, replaced by getAdKeyword when the subclass
            // returns a non-empty one.
            NativeAdSource.NativeAdItem item = NativeAdSource.createItem(keyword);
            String adKeyword = getAdKeyword();
            if (!TextUtils.isEmpty(adKeyword)) {
                item.setKeyword(adKeyword);
            }
            // One column requests width "w100" and size "1200x628", two columns only the width;
            // any other count returns here, so no ad loads and no ad_show is logged.
            if (getColumnCount() == 1) {
                item.setWidth("w100");
                item.setSize("1200x628");
            } else if (getColumnCount() == 2) {
                item.setWidth("w100");
            } else {
                return;
            }
            // The subclass hook runs before the optional parameters; when AppConfig2.skipAdParams
            // is true both parameters are left off.
            prepareAdRequest(item);
            if (!AppConfig2.skipAdParams) {
                if (!TextUtils.isEmpty(primaryParam)) {
                    item.setPrimaryParam(primaryParam);
                }
                if (!TextUtils.isEmpty(secondaryParam)) {
                    item.setSecondaryParam(secondaryParam);
                }
            }
            loadNativeAd(item, holder, position);
        }

        // An empty callback replaces whatever callback the holder had; onViewRecycled clears it.
        holder.setCallback(new CombineAdViewHolder.AdCallback() {
        });
        Analytics.Params params = Analytics.newParams();
        // Logs ad_show with the mapped category and the position, e.g. NewsAdapter at position 3
        // logs n "" and i "3".
        params.putParam("n", mapCategory(getCategory()));
        params.putParam("i", String.valueOf(position));
        TraceLogger.logUserEventWithParams(context, "app", "ad_show", "item", params);
    }

    protected void prepareAdRequest(NativeAdSource.NativeAdItem item) {
    }

    public void showAds() {
        // Only the last bound row is rebound; e.g. if row 3 was bound while ads were off,
        // notifyItemChanged(3) makes it bind again with ads on.
        adEnabled = true;
        if (currentPosition != -1 ) {
            notifyItemChanged(currentPosition);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView v) {
        // Clears every weak view reference so that no view is reused after the adapter is attached
        // again.
        if (holderViews != null) {
            for (int i = holderViews.size() - 1; i >= 0; --i) {
                WeakReference<View> ref = holderViews.valueAt(i);
                if (ref != null && ref.get() != null) {
                    ref.clear();
                }
            }
            holderViews.clear();
        }
        if (adCache != null) {
            for (int i = adCache.size() - 1; i >= 0; --i) {
                NativeAdInfo adInfo = adCache.valueAt(i);
                // Cached ads are cancelled and released unless the category is "home" or
                // "theme_online"; the cache is emptied either way.
                if (adInfo != null && !"home".equals(getCategory())
                        && !"theme_online".equals(getCategory())) {
                    KoalaService koalaService = (KoalaService) ServiceManager.getService(ServiceCreator.SERVICE_KOALA);
                    koalaService.cancelAd(adInfo);
                    koalaService.releaseAd(adInfo);
                }
            }
            adCache.clear();
        }
        super.onDetachedFromRecyclerView(v);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // A detached holder is no longer selected, so a load result arriving later is neither
        // cached nor shown, and a failure binds nothing.
        if (holder instanceof CombineAdViewHolder) {
            ((CombineAdViewHolder) holder).selected = false;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycling also drops the holder's callback, besides clearing the selected flag.
        if (holder instanceof CombineAdViewHolder) {
            ((CombineAdViewHolder) holder).clearCallback();
            ((CombineAdViewHolder) holder).selected = false;
        }
    }
}
