/*
 * Singleton that loads native ads through the Google Mobile Ads SDK in three ways: a delayed
 * one-off preload for a placement, a shared loader that fills a round-robin pool read by nextAd,
 * and direct loads through loadAdWith. loadAdWith, and so the preload, refuses to run until
 * initMobileAds has succeeded and while the blocked flag is set. That flag comes from an
 * experiment flag, with a stored preference as fallback. refreshAds refills the pool once ten
 * minutes have passed since requestAds last ran, and cleanExpiredCache prunes a string-keyed
 * NativeAdInfo map against a thirty-minute limit.
 */
package com.bralerix.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.ad.AdHelper;
import com.bralerix.application.AppHelper;
import com.bralerix.config.ConfigUtil;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.ExperimentUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.zendanex.adsdk.nativeads.NativeAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdManager {
    /**
     * Created once by getInstance; every later call returns it whatever context is passed.
     */
    private static AdManager instance;

    private static final String TAG = LogUtils.createTag("AdsM");

    private AdLoader adLoader;
    private AdRequest adRequest;

    /**
     * Posted on the main looper by schedulePreload and removed by cancelPreload; it reads the
     * placementId field when it runs, so the id from the latest schedulePreload call is the one
     * loaded.
     */
    private Runnable preloadTask;
    private String placementId;
    private Handler handler;
    private NativeAd preloadedAd;

    private boolean initialized = false;
    /**
     * Computed once in the constructor from isAdBlocked and recomputed only by setAdBlock;
     * loadAdWith checks it before every load.
     */
    private boolean adsBlocked = false;

    private boolean needsReinit = false;

    private AdManager(Context context) {
        this.preloadTask = new Runnable() {
            @Override
            public void run() {
                preloadAd(AppHelper.getContext(), placementId);
            }
        };
        // The context is used only here, to read the block flag at creation.
        adsBlocked = isAdBlocked(context);
    }

    public static AdManager getInstance(Context context) {
        // Double-checked creation: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from each creating
        // one.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    private void preloadAd(Context context, String placementId) {
        AdManager adManager =  getInstance(AppHelper.getContext());
        // Without a successful initMobileAds the preload returns here before building anything.
        if (!adManager.isInitialized()) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, placementId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                preloadedAd = nativeAppInstallAd;
            }
        })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        preloadedAd = nativeContentAd;
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogUtils.logException(new Exception("preload onAdFailedToLoad! errorCode: " + errorCode));
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(0)
                        .build());
        // No test device; loadAdWith may still drop the request when ads are blocked, and its
        // false result is ignored here.
        loadAdWith(builder, false);
    }

    private void saveAdBlock(Context context, boolean block) {
        // Read back by isAdBlocked as the fallback when the experiment flag is absent.
        PrefUtils.putBoolean(context, "is_adblock", block);
    }

    public void requestAds(int count, final String source) {
        // The loader and its listeners are built on the first call only, so the source logged by
        // their callbacks is always the one passed to that first call; later sources appear only
        // in the request events below.
        if (adLoader == null) {
            AdLoader.Builder builder = new AdLoader.Builder(AppHelper.getContext(), "null");
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    TraceLogger.logUserEvent(AppHelper.getContext(), source, "item_ad_show", "tech");
                    addAd(nativeAppInstallAd);
                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    TraceLogger.logUserEvent(AppHelper.getContext(), source, "item_ad_show", "tech");
                    addAd(nativeContentAd);
                }
            });
            builder.withAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    TraceLogger.logUserEvent(AppHelper.getContext(), source, "item_ad_fail", "tech");
                }

                @Override
                public void onAdLoaded() {
                }
            });
            builder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(3)
                    .build());
            adLoader = builder.build();
        }
        // The request is built once and reused, and the same extras bundle goes to both the
        // Facebook and AdMob adapters.
        if (adRequest == null) {
            Bundle extras = new Bundle();
            extras.putString("color_bg", "FFFFFF");
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = adBuilder.build();
        }
        // Each iteration sends one load on the shared loader, so count 6 asks for six ads whose
        // callbacks each append to the pool via addAd; a count of zero or less sends nothing but
        // still stamps lastRequestTime.
        for (int i = 0; i < count; i++) {
            adLoader.loadAd(adRequest);
            TraceLogger.logUserEvent(AppHelper.getContext(), source, "item_ad_request", "tech");
        }
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * 黑名单本地保存,如果实验字段获取不到,使用黑名单配置
     *
     * @param adblock 配置
     */
    public void setAdBlock(Context context, boolean adblock) {
        // The experiment flag wins when present and the passed value is only its fallback, yet it
        // is the passed value that gets stored.
        adsBlocked = ExperimentUtils.getFlag(context, "dp_ad_block", adblock);
        saveAdBlock(context, adblock);
    }

    /**
     * Zero means requestAds has never run, which keeps refreshAds from firing.
     */
    private long lastRequestTime;
    private int adIndex;
    private List<NativeAd> adPool = new ArrayList<>();

    public void addAd(NativeAd nativeAd) {
        adPool.add(nativeAd);
        // A cursor at 0 stays put; any other cursor moves one further, so with pool [a,b] and
        // cursor 1, adding c gives cursor 2 and the next nextAd returns c rather than b.
        if (adIndex != 0) {
            adIndex++;
        }
    }

    public void schedulePreload(String placementId) {
        this.placementId = placementId;
        // Created lazily on the main looper, so the preload always runs on the main thread
        // whichever thread schedules it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Each call posts again without removing an earlier pending post, so two quick calls run
        // the preload twice, both with the newest placementId.
        handler.postDelayed(preloadTask, 100L);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean loadAdWith(AdLoader.Builder builder, boolean testDevice) {
        // Blocked is checked before initialization, and either failure returns false without
        // touching the SDK.
        if (adsBlocked) {
            if (LogUtils.isLoggable(TAG)) {
                Log.e(TAG, "AdMob[MobileAds] should be blocked!");
            }
            return false;
        }
        if (!initialized) {
            if (LogUtils.isLoggable(TAG)) {
                Log.e(TAG, "AdMob[MobileAds] has NOT init!");
            }
            return false;
        }
        // Unlike requestAds, every call builds a fresh loader and request and keeps neither.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (testDevice) {
            requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        }
        AdLoader adLoader = builder.build();
        adLoader.loadAd(requestBuilder.build());
        return true;
    }

    public boolean isAdsAllowed() {
        // Returns true when either the app config switch or the remote ad setting is off, and
        // false only when both are on.
        if (!AppConfig2.adConfigEnabled || !ConfigUtil.isAdEnabled()) {
            return true;
        }
        return false;
    }

    public boolean initMobileAds(Context context) {
        AdHelper adHelper = AdHelper.getInstance();
        // With ad type 1 disabled in AdHelper this returns false even if an earlier call already
        // initialized the SDK, since this check comes first.
        if (!adHelper.isAdTypeEnabled(1)) {
            return false;
        }
        if (initialized)
            return true;

        // needsReinit is cleared before the attempt, whatever its outcome.
        needsReinit = false;
        // Throwable is caught so a failing SDK init is logged and leaves initialized false instead
        // of propagating; a later call will try again.
        try {
            MobileAds.initialize(context.getApplicationContext(), adHelper.getAppId());
            initialized = true;
        } catch (Throwable e) {
            LogUtils.logError(TAG, "Init MobileAds failed!", e, true);
            initialized = false;
        }

        return initialized;
    }

    public boolean isKeyboardPlacement(String placementId) {
        // Case-insensitive substring test: "Home_Keyboard_Top" matches, null does not.
        return placementId != null && placementId.toLowerCase().contains("keyboard");
    }

    public NativeAd nextAd() {
        // An empty pool gives null; otherwise ads are handed out in order and repeat.
        if (adPool.size() == 0) {
            return null;
        }
        if (adPool.size() > adIndex) {
            NativeAd ad = adPool.get(adIndex);
            adIndex++;
            return ad;
        }
        // The cursor ran off the end, for example pool size 3 with cursor 3: it resets to 0, and
        // the recursive call returns element 0 and leaves the cursor at 1. The pool is non-empty
        // here, so the recursion ends after one step.
        adIndex = 0;
        return nextAd();
    }

    public boolean isAdBlocked(Context context) {
        // Precedence: the experiment flag dp_ad_block, then the is_adblock value stored by
        // setAdBlock, then the inverse of AppConfig2.adBlockDefault when nothing is stored.
        return ExperimentUtils.getFlag(context, "dp_ad_block", PrefUtils.getBoolean(context, "is_adblock", !AppConfig2.adBlockDefault));
    }

    public void refreshAds() {
        // Fires only after at least one requestAds and once 600000 ms have passed; the pool is
        // emptied before six new loads go out.
        if (lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime >= TimeUnit.MINUTES.toMillis(10)) {
            adPool.clear();
            requestAds(6, "layout_kbd_news");
        }
    }

    public void cancelPreload() {
        // removeCallbacks drops every pending post of the task; a run already in progress is not
        // stopped.
        if (handler != null)
            handler.removeCallbacks(preloadTask);
    }

    // <////////////////////////// Ad Cache Management ///////////////////////////////>

    private Map<String, NativeAdInfo> nativeAdCache = new HashMap<>();
    /**
     * Load time per key; a key in nativeAdCache with no entry here counts as expired.
     */
    private Map<String, Long> cacheTimestamps = new HashMap<>();

    /**
     * 30 minutes, that is 1800000 ms.
     */
    private static final long adCacheDuration = TimeUnit.MINUTES.toMillis(30);

    public void cleanExpiredCache() {
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<String, NativeAdInfo>> iterator = nativeAdCache.entrySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next().getKey();
            Long cacheTime = cacheTimestamps.get(key);
            // Example: an entry stamped 2100000 ms ago is at least 1800000 ms old and goes.
            // Math.abs makes a stamp in the future, as after the clock is set back, expire the
            // same way once 30 minutes away.
            if (cacheTime == null || Math.abs(currentTime - cacheTime) >= adCacheDuration) {
                cacheTimestamps.remove(key);
                NativeAdInfo adInfo = nativeAdCache.get(key);
                // Removal goes through the iterator, as removing from the map directly during this
                // loop would throw ConcurrentModificationException; an entry with a null value
                // loses its timestamp but stays in the map.
                if (adInfo != null) {
                    iterator.remove();
                }
            }
        }
    }
}
