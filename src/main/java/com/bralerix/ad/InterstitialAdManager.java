/*
 * Keeps a single AdMob interstitial for the switch_interstitial unit and tracks whether it is
 * loaded and when it last loaded. The ad listener sets those fields, logs each event to both
 * TraceLogger and EventLogger, and requests a new ad after a failed load or once an ad opens.
 * showAd shows the ad only when it is loaded and the given input method id passes isEligible.
 * reloadIfStale requests a fresh ad once the last load is old. The constructor never loads, so
 * reloadIfStale has to run before the first showAd can succeed.
 */
package com.bralerix.ad;

import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;

import java.util.ArrayList;

public class InterstitialAdManager {

    /**
     * Input method ids in package/class form for which showAd never shows the ad.
     */
    public final static ArrayList<String> excludedImes = new ArrayList<>();

    static {
        excludedImes.add("com.android.inputmethod.latin/.LatinIME");
        excludedImes.add("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService");
        excludedImes.add("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME");
        excludedImes.add("com.leagoo.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME");
    }

    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;
    /**
     * Time of the last successful load, in milliseconds. Its start value of 0 makes the first
     * reloadIfStale call pass the age test.
     */
    private long lastAdLoadTime = 0;
    /**
     * True from a successful load until the ad opens, fails, or is reloaded. showAd requires it.
     */
    private boolean adLoaded = false;

    private InterstitialAdManager() {
        interstitialAd = new InterstitialAd(AppHelper.getContext());
        interstitialAd.setAdUnitId(AdHelper.getInstance().getAdUnitId("switch_interstitial"));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The load time is recorded here and nowhere else, so a failed load leaves the age
                // from the last success.
                lastAdLoadTime = System.currentTimeMillis();
                adLoaded = true;
                TraceLogger.logUserEvent(AppHelper.getContext(), "layout_lock_ad", "item_lock_switch_ad_load", "item");
                EventLogger.getInstance().logEvent("item_lock_switch_ad_load", 2);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load requests again at once with a new request.
                adLoaded = false;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                TraceLogger.logUserEvent(AppHelper.getContext(), "layout_lock_ad", "item_lock_switch_ad_failed", "item");
                EventLogger.getInstance().logEvent("item_lock_switch_ad_failed", 2);
            }

            @Override
            public void onAdOpened() {
                // An opened ad is used up, so the flag is cleared and the next ad is requested
                // straight away.
                adLoaded = false;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                TraceLogger.logUserEvent(AppHelper.getContext(), "layout_lock_ad", "item_lock_switch_ad_open", "item");
                EventLogger.getInstance().logEvent("item_lock_switch_ad_open", 2);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                TraceLogger.logUserEvent(AppHelper.getContext(), "layout_lock_ad", "item_lock_switch_ad_close", "item");
                EventLogger.getInstance().logEvent("item_lock_switch_ad_close", 2);
            }
        });
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * An id is eligible when the placement may show an ad, the id is non-empty, and the id is not
     * in excludedImes. Null or empty ids are never eligible.
     */
    private boolean isEligible(String pkgClsName) {
        return AdHelper.getInstance().isAdEnabled(AppHelper.getContext(), "switch_interstitial")
                && !TextUtils.isEmpty(pkgClsName)
                && !excludedImes.contains(pkgClsName);
    }

    public void showAd(String pkgClsName) {
        if (interstitialAd != null && adLoaded && isEligible(pkgClsName)) {
            interstitialAd.show();
            TraceLogger.logUserEvent(AppHelper.getContext(), "layout_lock_ad", "item_lock_switch_ad_show", "item");
            EventLogger.getInstance().logEvent("item_lock_switch_ad_show", 2);
        }
    }

    /**
     * Only the item's config is tested here: canShowAd would record a show, and the interval would
     * then refuse the show that follows.
     */
    public void reloadIfStale() {
        if (com.bralerix.ad.manager.AdManager.getInstance().getItemConfig("switch_interstitial") != null
                && Math.abs(System.currentTimeMillis() - lastAdLoadTime) >= 3000000L) {
            adLoaded = false;
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
