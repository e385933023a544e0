/*
 * Singleton front for ad loading: it maps placement names to a source type code and to AdMob unit
 * ids, and starts native ad loads either through AdMob's AdLoader or through the Koala service.
 * Each load first asks AdSdkInitializer whether its type is ready. If it is not, failure goes to
 * the listener at once, on the calling thread. Every result reaches the caller's listener tagged
 * with the ad id, so one listener can serve several loads.
 */
package com.bralerix.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KoalaService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.manager.AdManager;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;
import com.zendanex.adsdk.nativeads.NativeAdSource;

public class AdHelper {

    private static AdHelper instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * Maps a placement to a source code that AdProvider.loadAd understands: debug_test gives 8,
     * menu and emoji_icon give 2, any other non-null name gives 1, and null gives 0. AdProvider
     * reports failure for 0.
     */
    public int getAdType(String placementId) {
        if (placementId != null) {
            if ("debug_test".equals(placementId)) {
                return 8;
            } else if (TextUtils.equals(placementId, "menu")
                    || TextUtils.equals(placementId, "emoji_icon")) {
                return 2;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Loads an AdMob native ad in either the app-install or the content format. adId is used as
     * the AdMob unit id, and opInGravity becomes the AdChoices placement. listener may be null,
     * and every callback checks it.
     */
    public void loadNativeAd(String adId, int opInGravity, final NativeAdListener2 listener) {
        // Type 1 is the AdMob code. When it is not ready, failure is reported synchronously and no
        // loader is built.
        if (!isAdTypeEnabled(1)) {
            if (listener != null) {
                listener.onAdFailed(adId);
            }
            return;
        }

        AdManager.getInstance(AppHelper.getContext()).initMobileAds(AppHelper.getContext());

        // Extends AdMobListener so that load failures and opens also reach the caller with the ad
        // id. The super calls keep the base class behaviour.
        AdMobListener adListener = new AdMobListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (listener != null) {
                    listener.onAdFailed(adId);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onAdOpened(adId);
                }
            }
        };

        // Both native formats are registered, so the format the network returns lands in the
        // matching listener method.
        AdLoader.Builder builder = new AdLoader.Builder(AppHelper.getContext(), adId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        if (listener != null) {
                            listener.onAppInstallAd(adId, nativeAppInstallAd);
                        }
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        if (listener != null) {
                            listener.onContentAd(adId, nativeContentAd);
                        }
                    }
                })
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(opInGravity)
                        .build());

        // A false return from loadAdWith is reported as a failure right away. On true, the outcome
        // arrives later through the listeners registered above.
        if (!AdManager.getInstance(AppHelper.getContext()).loadAdWith(builder, false) && listener != null) {
            listener.onAdFailed(adId);
        }
    }

    /**
     * Loads a native ad through the Koala service for type 2. A type that is not ready fails
     * synchronously, as in loadNativeAd.
     */
    public void loadZendanexNativeAd(String adId, ZendanexNativeAdListener listener) {
        if (!isAdTypeEnabled(2)) {
            if (listener != null) {
                listener.onAdFailed(adId);
            }
            return;
        }

        // Asks for size w100, a 1200x628 image and channel XM. NativeAdData later reads the image
        // from the click params under the same 1200x628 key.
        NativeAdSource.NativeAdItem item = NativeAdSource.of(adId)
                .setSize("w100")
                .setImageSize("1200x628")
                .setChannel("XM");

        // The cast expects ServiceManager to return a KoalaService for SERVICE_KOALA. A null
        // service would throw NullPointerException on the next line.
        KoalaService service = (KoalaService) ServiceManager.getService(ServiceCreator.SERVICE_KOALA);
        service.loadAd(item, new NativeAdCallbacks.SingleAdListener() {
            @Override
            public void onSuccess(NativeAdInfo nativeAdInfo) {
                if (listener != null) {
                    listener.onZendanexAdLoaded(adId, nativeAdInfo);
                }
            }

            @Override
            public void onFailure(String s, int i) {
                if (listener != null) {
                    listener.onAdFailed(adId);
                }
            }
        });
    }

    /**
     * Readiness per type code comes from AdSdkInitializer. loadNativeAd and CombineBannerAdView
     * both check type 1 here.
     */
    public boolean isAdTypeEnabled(int adType) {
        return com.bralerix.ad.manager.AdSdkInitializer.getInstance().isReady(adType);
    }

    /**
     * Uses the AdManager in com.bralerix.ad.manager, not the com.bralerix.manager one imported above.
     */
    public boolean isAdEnabled(Context context, String placementId) {
        return com.bralerix.ad.manager.AdManager.getInstance().canShowAd(context, placementId);
    }

    /**
     * Returns one fixed string whatever the placement.
     */
    public String getAppId() {
        return "YOUR_ADMOB_APP_ID";
    }

    /**
     * Maps a placement name to its AdMob unit id; InterstitialAdManager asks for
     * switch_interstitial. placementId must not be null, because switching on a null String throws
     * NullPointerException.
     */
    public String getAdUnitId(String placementId) {
        String id = "";
        switch (placementId) {
            case "home_native":
                id = "YOUR_ADMOB_UNIT_ID_HOME_NATIVE";
                break;
            case "theme_native":
                id = "YOUR_ADMOB_UNIT_ID_THEME_NATIVE";
                break;
            case "emoji_native":
                id = "YOUR_ADMOB_UNIT_ID_EMOJI_NATIVE";
                break;
            case "theme_detail_banner":
                id = "YOUR_ADMOB_UNIT_ID_THEME_DETAIL_BANNER";
                break;
            case "emoji_detail_banner":
                id = "YOUR_ADMOB_UNIT_ID_EMOJI_DETAIL_BANNER";
                break;
            case "theme_try_banner":
                id = "YOUR_ADMOB_UNIT_ID_THEME_TRY_BANNER";
                break;
            case "font_try_banner":
                id = "YOUR_ADMOB_UNIT_ID_FONT_TRY_BANNER";
                break;
            case "theme_category_native":
                id = "YOUR_ADMOB_UNIT_ID_THEME_CATEGORY_NATIVE";
                break;
            case "custom_banner":
                id = "YOUR_ADMOB_UNIT_ID_CUSTOM_BANNER";
                break;
            case "menu":
                id = "YOUR_ADMOB_UNIT_ID_MENU";
                break;
            case "emoji_icon":
                id = "YOUR_ADMOB_UNIT_ID_EMOJI_ICON";
                break;
            case "app_lock_native":
                id = "YOUR_ADMOB_UNIT_ID_APP_LOCK_NATIVE";
                break;
            case "app_lock_gift":
                id = "YOUR_ADMOB_UNIT_ID_APP_LOCK_GIFT";
                break;
            case "switch_interstitial":
                id = "YOUR_ADMOB_UNIT_ID_SWITCH_INTERSTITIAL";
                break;
            case "top_bar_icon":
                id = "YOUR_ADMOB_UNIT_ID_TOP_BAR_ICON";
                break;
            case "battery_ad":
                id = "YOUR_ADMOB_UNIT_ID_SWITCH_INTERSTITIAL";
                break;
            // Unknown placement names fall through and return the empty string assigned above.
            default:
                break;
        }
        return id;
    }
}
