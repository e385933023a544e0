/*
 * Loads native ad lists or single ads from a remote endpoint, keeps the latest result as a cache,
 * and wires shown ads to impression, click and open handling. Both load entry points funnel into
 * syncUpdateAdList, which runs each request on a cached thread pool. When requests come too close
 * together it answers from the cache; otherwise it builds an AdRequest2 and sends it through an
 * AdRequestTask. Successful loads stamp lastRequestTime and replace the cache. Each ad gets its
 * own AdClickHandler from getTask, and bound views are held weakly until the ad is loaded or
 * closed. init, run by the Context constructor, must come first because it creates the cache, the
 * handler map and the request URL.
 */
package com.zendanex.adsdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.kika.pluto.ads.AdEventReporter;
import com.kika.pluto.ads.AdTracker;
import com.kika.pluto.magic.MagicAdCache;
import com.zendanex.adsdk.config.AdConfig2;
import com.zendanex.adsdk.config.AdConstants;
import com.zendanex.adsdk.config.AdTestConfig;
import com.zendanex.adsdk.utils.AdStatusUtils;
import com.zendanex.adsdk.utils.DeviceUtils;
import com.zendanex.adsdk.utils.Logger;
import com.zendanex.adsdk.utils.NetUtils;
import com.zendanex.adsdk.utils.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeAdManager implements NativeAdListener2 {

    /**
     * Unbounded cached pool. The listener callbacks fired inside a submitted task run on a pool
     * thread, not on the caller's thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Lazily filled by getTask with one click handler per ad. This class adds entries but never
     * removes them.
     */
    Map<NativeAdInfo, AdClickHandler> taskMap;
    private static NativeAdManager instance = null;
    private Context context;
    private AdRequestTask currentRequest = null;
    private List<NativeAdInfo> cachedAds = null;
    private String requestUrl;
    /**
     * Weak references let a bound view be garbage-collected even while its ad is still a key here.
     */
    private final Map<NativeAdInfo, WeakReference<View>> clickableViews = new HashMap<>();
    private NativeAdInfo lastAd = null;
    /**
     * Set by the success callbacks in requestAdList and onAdError. Those callbacks also fire for
     * answers served from the cache, so a cached answer restarts the throttle window as well.
     */
    private long lastRequestTime = 0;
    /**
     * Millisecond timestamp of the most recently submitted request; zero means nothing has been
     * submitted yet.
     */
    private long lastRequestId = 0;
    private NativeAdInfo pendingAd = null;
    private Bitmap iconBitmap, coverBitmap;

    /**
     * Returns the object set by the most recent Context constructor, or null if none has run; the
     * no-arg constructor never sets it.
     */
    public synchronized static NativeAdManager getInstance() {
        if (instance == null) {
            return null;
        }
        return instance;
    }

    /**
     * Runs init, then publishes this object as the shared instance, replacing any earlier one.
     */
    public NativeAdManager(Context context) {
        init(context);
        instance = this;
    }

    /**
     * Leaves context, cache, handler map and URL unset, so init has to be called before any load,
     * cache or click call.
     */
    public NativeAdManager() {

    }

    /**
     * Adapts a list listener to syncUpdateAdList with needFetch true, which selects the interval
     * AdConfig2 returns for that flag.
     */
    private void requestAdList(final NativeAdSource.NativeAdItem adItem, final NativeAdCallbacks.AdListListener listener, int length) {
        syncUpdateAdList(adItem, new NativeAdCallbacks.AdListLoadListener() {
            @Override
            public void onFailure(String msg, int errorCode) {
                if (Logger.isDebug()) Logger.debug("NativeAdManager::requestAd onFailure:" + msg + " error code:" + errorCode);
                AdStatusUtils.notifyFailure(listener, msg, errorCode);
            }

            @Override
            public void onSuccess(String location, List<NativeAdInfo> listAds) {
                if (Logger.isDebug()) Logger.debug("NativeAdManager::requestAd onSuccess：" + location);
                lastRequestTime = System.currentTimeMillis();
                for (NativeAdInfo nativeAdInfo : listAds) {
                    // Every ad delivered here, whether fresh or from the cache, is tagged
                    // PRELOAD_CACHE before it is cached and passed on.
                    nativeAdInfo.setClickType("PRELOAD_CACHE");
                }
                if (Logger.isDebug()) {
                    for (NativeAdInfo ad : listAds) {
                        Logger.debug("ad list installs > " + ad.getInstalls() + ", rate > " + ad.getRate());
                    }
                }
                cacheAds(listAds);
                AdStatusUtils.notifySuccess(listener, listAds);
            }
        }, length, true);
    }

    /**
     * Fills an AdRequest2 from NetUtils and DeviceUtils device data and from the slot's adItem.
     * gaid, network, manufacturer and the optional slot fields are set only when non-empty;
     * otherwise they stay null and are left out of the JSON.
     */
    AdRequest2 buildRequest(Context context, NativeAdSource.NativeAdItem adItem, int length) {
        if (Logger.isDebug()) Logger.debug("adRequestSetting.getPkgname() >> " + adItem.getPkgName());
        AdRequest2 adRequest = new AdRequest2();

        adRequest.setCategory(adItem.getCategory());
        adRequest.setAppVersion(NetUtils.getAppVersion(context));
        adRequest.setAppKey(NetUtils.getAppKey(context));
        adRequest.setDuid(NetUtils.getDuid(context));
        adRequest.setRom(Build.VERSION.RELEASE);
        adRequest.setLang(NetUtils.getLanguage(context));
        adRequest.setCountry(NetUtils.getCountry(context));
        adRequest.setNetOp(NetUtils.getNetOperator(context));
        adRequest.setOpn(NetUtils.getOperatorName(context));
        adRequest.setModel(NetUtils.getModel());
        adRequest.setResolution(DeviceUtils.getResolution(context));

        if (!TextUtils.isEmpty(NetUtils.getGaid(context))) {
            adRequest.setGaid(NetUtils.getGaid(context));
        }
        if (!TextUtils.isEmpty(NetUtils.getNetworkType(context))) {
            adRequest.setNetwork(NetUtils.getNetworkType(context));
        }
        if (!TextUtils.isEmpty(NetUtils.getManufacturer())) {
            adRequest.setManufacturer(NetUtils.getManufacturer());
        }
        adRequest.setStart(AdConstants.START_INDEX);
        // Example: with a start index of 1 and length 5, limit is 5, so the range covers exactly
        // length positions.
        adRequest.setLimit(AdConstants.START_INDEX + length - 1);
        adRequest.setBaseUrl(requestUrl);
        adRequest.setSize(adItem.getSize());
        if (!TextUtils.isEmpty(adItem.getIconSize()))
            adRequest.setIconSize(adItem.getIconSize());
        if (adItem.getExtras() != null)
            adRequest.setExtras(adItem.getExtras());
        if (!TextUtils.isEmpty(adItem.getKw())) {
            adRequest.setKw(adItem.getKw());
        }
        if (!TextUtils.isEmpty(adItem.getKwl())) {
            adRequest.setKwl(adItem.getKwl());
        }
        if (!TextUtils.isEmpty(adItem.getGn())) {
            adRequest.setGn(adItem.getGn());
        }
        if (!TextUtils.isEmpty(adItem.getGs())) {
            adRequest.setGs(adItem.getGs());
        }
        adRequest.setPkgName(adItem.getPkgName());
        adRequest.setObjId(adItem.getOid());
        if (Logger.isDebug()) {
            Logger.debug("NativeAdManager::getRequest() setVs");
        }
        // Must stay the last setter: vs is derived from the finished JSON plus start and limit,
        // and any later change would make the sent vs disagree with the sent JSON.
        adRequest.setVs(NetUtils.getVs(context, adRequest.buildReqJson(), adRequest.getStart(), adRequest.getLimit()));
        if (Logger.isDebug()) {
            Logger.debug("NativeAdManager::getRequest() setVs done");
        }
        return adRequest;
    }

    /**
     * Picks the endpoint, with test mode overriding the normal one. It also creates the cache that
     * later calls lock on and the handler map that getTask reads.
     */
    void init(Context context) {
        if (Logger.isDebug()) {
            Logger.debug("NativeAdManager init");
        }
        this.context = context;
        requestUrl = com.bralerix.request.Servers.url("https://api.example/api/getADResource");
        if (AdTestConfig.testMode) {
            requestUrl = "https://test.example/api/getADResource";
        }
        cachedAds = new LinkedList<>();
        taskMap = new HashMap<>();
    }

    @Override
    public void onAdImpression(final NativeAdSource.NativeAdItem adItem, final NativeAdCallbacks.AdListListener listener) {
        String oid = adItem.getOid();
        int length = adItem.getLength();
        if (oid == null) {
            AdStatusUtils.notifyFailure(listener, "oid is null", 1004);
        } else {
            if (Logger.isDebug()) Logger.debug("loadAdList length is " + length);
            if (TextUtils.isEmpty(adItem.getKw()) || "lt_kw_home_page"
                    .equals(adItem.getOid())) {
                requestAdList(adItem, listener, adItem.getLength());
            } else {
                ThreadManager.getKeywordHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        requestAdList(adItem, listener, adItem.getLength());
                    }
                });
            }
        }
    }

    @Override
    public void onAdError(final NativeAdSource.NativeAdItem adItem, final NativeAdCallbacks.SingleAdListener listener) {
        if (Logger.isDebug()) {
            Logger.debug("load ad package name " + adItem.getPkgName());
        }

        if (adItem.getOid() == null) {
            AdStatusUtils.notifyFailure(listener, "oid is null", 1004);
        } else if (AdConfig2.getMagicSwitcher() == 1) {
            MagicAdCache.fetchAd(context, adItem, listener);
        } else {
            syncUpdateAdList(adItem, new NativeAdCallbacks.AdListLoadListener() {
                @Override
                public void onFailure(String msg, int errorCode) {
                    if (Logger.isDebug()) Logger
                            .debug("NativeAdManager::requestAd onFailure:" + "msg:" + msg + " errorCode:" + errorCode);
                    AdStatusUtils.notifyFailure(listener, msg, errorCode);
                }

                @Override
                public void onSuccess(String location, List<NativeAdInfo> listAds) {
                    if (Logger.isDebug()) Logger.debug("NativeAdManager::requestAd onSuccess：" + location);
                    lastRequestTime = System.currentTimeMillis();
                    cacheAds(listAds);
                    if (listAds.size() > 0) {
                        AdStatusUtils.notifySuccess(listener, listAds.get(0));
                    } else {
                        AdStatusUtils.notifyFailure(listener, "ad list is empty", 1001);
                    }
                }
            }, 1, false);
        }
    }

    /**
     * The lock covers only setup and submission; the request itself runs later on the executor.
     * The millisecond timestamp taken here doubles as the request id passed to sendRequest.
     */
    public synchronized void syncUpdateAdList(final NativeAdSource.NativeAdItem adItem, final NativeAdCallbacks.AdListLoadListener listener,
                                              final int length, final boolean needFetch) {
        if (Logger.isDebug()) {
            Logger.debug("NativeAdManager::syncUpdateAdList start");
            Logger.debug("adRequestSetting.getPkgname() >> " + adItem.getPkgName());
        }

        final long curRequestId = System.currentTimeMillis();
        Runnable requestTask = new Runnable() {
            @Override
            public void run() {
                // network is not available
                if (!NetUtils.isNetworkAvailable(context)) {
                    listener.onFailure("network is not available", 1005);
                    return;
                }
                // request interval too short
                if (Math.abs(System.currentTimeMillis() - lastRequestTime) <
                        AdConfig2.getRequestInterval(needFetch)) {
                    // The cache is copied under its lock, so the listener gets a list that a later
                    // cacheAds cannot change. An empty cache yields failure 1021.
                    List<NativeAdInfo> cache = new LinkedList<>();
                    synchronized (cachedAds) {
                        for (Iterator<NativeAdInfo> iterator = cachedAds.iterator(); iterator.hasNext(); ) {
                            NativeAdInfo nativeAdInfo = iterator.next();
                            cache.add(nativeAdInfo);
                        }
                    }
                    if (cache.size() <= 0)
                        listener.onFailure("request interval too short", 1021);
                    else
                        listener.onSuccess("request interval too short,use cache", cache);
                    return;
                }

                AdRequest2 adRequest = buildRequest(NativeAdManager.this.context, adItem, length);
                // currentRequest holds the task only while sendRequest runs and is cleared right
                // after it returns.
                currentRequest = new AdRequestTask(NativeAdManager.this.context, listener, adItem.getOid());
                if (Logger.isDebug()) {
                    Logger.debug("NativeAdManager::updateAdDataList() sendRequest");
                }
                currentRequest.sendRequest(adRequest, needFetch, curRequestId, adItem.getRequestOptions());
                currentRequest = null;
            }
        };

        // Before the new id replaces it, the previous request id is stored in NativeAdAgent's open
        // flags as true. The first call, while lastRequestId is still 0, stores nothing.
        if (lastRequestId != 0) {
            NativeAdAgent.getOpenFlags().put(lastRequestId, true);
        }
        lastRequestId = curRequestId;
        executor.submit(requestTask);
    }

    @Override
    public void onAdClicked(NativeAdInfo ad) {
        // Only cancels the URL load of this ad's handler. getTask creates that handler if none
        // exists and may first cancel an earlier ad's load.
        getTask(ad).cancelUrlLoad("cancel task from app");
    }


    @Override
    public void onAdBound(final NativeAdInfo ad, final View adContainer, final NativeAdCallbacks.AdActionListener listener) {
        // With no ad or no view, neither the show report nor the click binding happens.
        if (ad == null || adContainer == null) {
            return;
        }

        // report show event
        reportShow(ad);

        // The view is recorded before the listener is attached, so onAdLoaded or onAdClosed can
        // find it and detach the listener.
        clickableViews.put(ad, new WeakReference<>(adContainer));
        // Attaching the listener is posted to the UI handler, so onAdBound may be called from any
        // thread.
        ThreadManager.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdTracker.trackClick(listener, "acme ad clicked > " + ad.getTitle());

                        // Each click goes through getTask, so clicking this ad can cancel a
                        // pending URL load of a different, earlier ad.
                        getTask(ad).open(context, ad, new NativeAdCallbacks.AdOpenListener() {
                            @Override
                            public void onOpened(String oid) {
                                AdTracker.trackOpen(listener, "acme ad opened > " + ad.getTitle());
                            }
                        });
                    }
                });
            }
        });

    }

    public void openAd(NativeAdInfo ad, NativeAdCallbacks.AdOpenListener listener) {
        getTask(ad).open(context, ad, listener);
    }

    /**
     * Opens pendingAd once and then clears it; if there is no pending ad, the listener is never
     * called.
     */
    public void openLastAd(NativeAdCallbacks.AdOpenListener listener) {
        if (pendingAd != null) {
            openAd(pendingAd, listener);
            pendingAd = null;
        }
    }

    /**
     * Replaces the cache rather than appending to it. An empty list empties the cache, so later
     * throttled calls fail with 1021, while null leaves the cache unchanged.
     */
    void cacheAds(List<NativeAdInfo> listAds) {
        if (listAds == null) {
            return;
        }
        synchronized (cachedAds) {
            cachedAds.clear();
            for (NativeAdInfo ad : listAds) {
                cachedAds.add(ad);
            }
        }
    }

    /**
     * Drops the pending ad and recycles each bitmap that is set and not yet recycled.
     */
    public void release() {
        if (pendingAd != null) {
            pendingAd = null;
        }

        if(iconBitmap != null && !iconBitmap.isRecycled()){
            iconBitmap.recycle();
        }

        if(coverBitmap != null && !coverBitmap.isRecycled()){
            coverBitmap.recycle();
        }
    }

    @Override
    public void onAdLoaded(NativeAdInfo ad) {
        if (ad == null || clickableViews == null || clickableViews.get(ad) == null) {
            return;
        }

        View adContainer = clickableViews.get(ad).get();
        if (adContainer == null) {
            return;
        }

        adContainer.setOnClickListener(null);

        clickableViews.remove(ad);
    }

    @Override
    public void onAdClosed(NativeAdInfo ad) {
        if (ad == null || clickableViews == null || clickableViews.get(ad) == null) {
            return;
        }

        View adContainer = clickableViews.get(ad).get();
        if (adContainer == null) {
            return;
        }

        adContainer.setOnClickListener(null);

        clickableViews.remove(ad);
    }

    /**
     * Example: getTask(A) creates A's handler and sets lastAd to A. getTask(B) cancels A's load,
     * creates B's handler and sets lastAd to B. A later getTask(A) cancels B's load and returns
     * A's existing handler, but lastAd stays B because lastAd changes only when a handler is
     * created.
     */
    AdClickHandler getTask(NativeAdInfo ad) {
        AdClickHandler task;
        if (lastAd != null && lastAd != ad && taskMap.get(lastAd) != null) {
            taskMap.get(lastAd).cancelUrlLoad("cancel last ad in back");
        }
        if (taskMap.get(ad) != null) {
            task = taskMap.get(ad);
        } else {
            lastAd = ad;
            task = new AdClickHandler();
            taskMap.put(ad, task);
        }
        return task;
    }

    /**
     * The handler is prepared before the show is reported. network is written into the ad's own
     * extras map, so it stays there for later reports. getHeaderMap must not return null.
     */
    public void reportShow(NativeAdInfo ad) {
        // Going through getTask here can also cancel an earlier ad's pending URL load, just as a
        // click does.
        getTask(ad).trackImpression(context, ad);
        ad.getHeaderMap().put("network", NetUtils.getNetworkType(context));
        AdEventReporter.report(context, "ad_show", ad.getAdId(), ad.getSlotId(), "show", ad.getHeaderMap());
    }
}
