/*
 * Decides whether a named ad placement may be shown and which ad id each SDK should load for it.
 * loadConfig parses the JSON config, saves the raw string to preferences, starts the SDKs enabled
 * by its mask through AdSdkInitializer, and indexes item configs by name; canShowAd and the id
 * lookups then read that index. Both maps are static and neither is cleared: an item from an
 * earlier load stays until a later one with the same name replaces it, and show times last only as
 * long as the process. canShowAd returns false until recordFirstLaunchTime has stored a first
 * launch time.
 */
package com.bralerix.ad.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.ad.config.AdConfig;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AdManager {
    private static AdManager instance;

    private static final Map<String, AdItemConfig> itemConfigs = new HashMap<>();
    /**
     * Time in milliseconds at which canShowAd last reached its readiness check for each placement
     * name, kept in memory only.
     */
    private static final Map<String, Long> lastShownTimes = new HashMap<>();

    /**
     * Set by every parse that does not throw, even one that returns null or has no items;
     * canShowAd gates on its version.
     */
    private AdConfig config;

    public static AdManager getInstance() {
        if (null == instance) {
            instance = new AdManager();
        }
        return instance;
    }

    // Type flags match AdSdkInitializer: 1 AdMob, 2 Pluto, 8 ElviRio.
    public String getAdIdByType(int type, String name) {
        // Any type not listed returns an empty string, while type 8 uses the fallback slot table,
        // which gives an id for any name.
        String id = "";
        switch (type) {
            case 1:
                id = getAdUnitId(name);
                break;
            case 2:
                id = getPlacementName(name);
                break;
            case 4:
                id = getAdSlotId(name);
                break;
            case 8:
                id = getFallbackAdSlotId(name);
                break;

            default:
                break;
        }
        return id;
    }

    public void recordFirstLaunchTime(Context context) {
        // Stored only once, so later launches keep the first time; canShowAd counts its first-show
        // delay from it.
        if (!PrefUtils.hasKey(context, "pref_first_launcher_time")) {
            PrefUtils.putLong(context, "pref_first_launcher_time", System.currentTimeMillis());
        }
    }

    public void loadConfig(String configJson) {
        // An empty string, or a parse failure below, keeps the previous config and index.
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            config = LoganSquare.parse(configJson, AdConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // config has already been replaced here, so a config whose o list is missing still changes
        // the version canShowAd checks, but it is neither saved nor indexed and no SDK is started.
        if (null == this.config || null == this.config.items) {
            return;
        }
        PrefUtils.putString(IMEApplicationLike.getInstance().getApplication(), "pref_ad_control_config", configJson);

        // Starts each SDK whose bit is set in the mask; SDKs already marked ready stay ready.
        AdSdkInitializer.getInstance().init(IMEApplicationLike.getInstance().getApplication(), config.sdkType);

        for (AdItemConfig itemConfig : this.config.items) {
            // Items without a name cannot be looked up, so they are skipped; a later item with the
            // same name overwrites an earlier one.
            if (null == itemConfig || TextUtils.isEmpty(itemConfig.name)) {
                continue;
            }
            try {
                itemConfigs.put(itemConfig.name, itemConfig);
            } catch (Exception e) {
            }
        }
    }

    public boolean canShowAd(Context context, String itemName) {
        // Every check below that fails returns before the show time is recorded, so only calls
        // that reach the end start a new interval.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }

        // Configs with a version from 1 to 4003 are ignored.
        if (null == this.config || (this.config.version > 0 && this.config.version < 4004)) {
            return false;
        }

        AdItemConfig itemConfig = getItemConfig(itemName);
        if (null == itemConfig) {
            return false;
        }

        if (AppConfig2.restrictAdsByNetwork) {
            // With the restriction on, an ad needs Wi-Fi and no mobile connection at the same
            // time.
            if (!NetworkUtils.isWifiConnected(context) || NetworkUtils.isMobileConnected(context)) {
                return false;
            }
        }

        long now = System.currentTimeMillis();
        if (PrefUtils.hasKey(context, "pref_first_launcher_time")) {
            // Math.abs makes a first launch time in the future count as elapsed too. For a delay
            // of 1 day the target is 86,400,000 ms, so a launch 30 hours ago (108,000,000 ms)
            // passes and one 20 hours ago (72,000,000 ms) fails.
            float diff = Math.abs(now - PrefUtils.getLong(context, "pref_first_launcher_time"));
            float targetValue = itemConfig.firstShowDelayDays * (1000 * 60 * 60 * 24);
            if (diff < targetValue) {
                return false;
            }
        } else {
            // No stored first launch time means no ad.
            return false;
        }

        if (lastShownTimes.containsKey(itemName)) {
            // The first check of a name has no entry and skips this window. With showIntervalHours
            // 3 the target is 10,800,000 ms, so a show 2 hours (7,200,000 ms) earlier blocks this
            // one.
            float diff = Math.abs(now - lastShownTimes.get(itemName));
            float targetValue = itemConfig.showIntervalHours * (1000 * 60 * 60);
            if (diff < targetValue) {
                return false;
            }
        }

        // Recorded before the readiness check, so a call that then returns false because the SDK
        // is not ready still starts the interval.
        lastShownTimes.put(itemName, System.currentTimeMillis());

        // Readiness is asked for the item's own SDK type as a single bit value; a combined type
        // such as 3 is never ready.
        return AdSdkInitializer.getInstance().isReady(itemConfig.sdkType);
    }

    public AdItemConfig getItemConfig(String itemName) {
        // Returns null for an empty index, an empty or null name, or an unknown name.
        if (itemConfigs.size() == 0 || TextUtils.isEmpty(itemName)) {
            return null;
        }

        AdItemConfig result = null;
        if (itemConfigs.containsKey(itemName)) {
            result = itemConfigs.get(itemName);
        }
        return result;
    }

    public String getAdAppId() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    public int getItemType(String itemName) {
        // 0 for a missing item, which AdSdkInitializer.isReady treats as not ready.
        if (itemConfigs.size() == 0 || TextUtils.isEmpty(itemName)) {
            return 0;
        }

        int result = 0;
        if (itemConfigs.containsKey(itemName)) {
            result = itemConfigs.get(itemName).sdkType;
        }
        return result;
    }

    public String getAdUnitId(String name) {
        String id = "";

        AdItemConfig adItemConfig = AdManager.getInstance().getItemConfig(name);
        // A configured adUnitId wins; otherwise the built-in table below is used, and an unlisted
        // name gives an empty string.
        if (null == adItemConfig || TextUtils.isEmpty(adItemConfig.adUnitId)) {
            switch (name) {
                case "theme_native":
                    id = "ca-app-pub-0000000000000000/0000000002";
                    break;
                case "home_native":
                    id = "ca-app-pub-0000000000000000/0000000001";
                    break;
                case "emoji_native":
                    id = "ca-app-pub-0000000000000000/0000000003";
                    break;
                case "theme_detail_banner":
                    id = "ca-app-pub-0000000000000000/0000000004";
                    break;
                case "emoji_detail_banner":
                    id = "ca-app-pub-0000000000000000/0000000005";
                    break;
                case "theme_try_banner":
                    id = "ca-app-pub-0000000000000000/0000000006";
                    break;
                case "font_try_banner":
                    id = "ca-app-pub-0000000000000000/0000000007";
                    break;
                case "theme_category_native":
                    id = "ca-app-pub-0000000000000000/0000000008";
                    break;
                case "custom_banner":
                    id = "ca-app-pub-0000000000000000/0000000009";
                    break;
                case "menu":
                    id = "ca-app-pub-0000000000000000/0000000010";
                    break;
                case "emoji_icon":
                    id = "ca-app-pub-0000000000000000/0000000011";
                    break;
                case "app_lock_native":
                    id = "ca-app-pub-0000000000000000/0000000012";
                    break;
                case "app_lock_gift":
                    id = "ca-app-pub-0000000000000000/0000000013";
                    break;
                case "switch_interstitial":
                    id = "ca-app-pub-0000000000000000/0000000014";
                    break;
                case "top_bar_icon":
                    id = "ca-app-pub-0000000000000000/0000000015";
                    break;
                case "battery_ad":
                    id = "ca-app-pub-0000000000000000/0000000016";
                    break;
                default:
                    break;
            }
        } else {
            id = adItemConfig.adUnitId;
        }

        return id;
    }

    public String getPlacementName(String name) {
        String id = "";

        switch (name) {
            case "theme_native":
                id = "kika_theme_native";
                break;
            case "home_native":
                id = "kika_home_native";
                break;
            case "emoji_native":
                id = "kika_emoji_native";
                break;
            case "theme_detail_banner":
                id = "kika_theme_detail_banner";
                break;
            case "emoji_detail_banner":
                id = "kika_emoji_detail_banner";
                break;
            case "theme_try_banner":
                id = "kika_theme_try_banner";
                break;
            case "font_try_banner":
                id = "kika_font_try_banner";
                break;
            case "theme_category_native":
                id = "kika_theme_category_native";
                break;
            case "custom_banner":
                id = "kika_theme_custom_banner";
                break;
            case "menu":
                id = "kika_keyboard_menu";
                break;
            case "emoji_icon":
                id = "kika_keyboard_emoji_icon";
                break;
            case "app_lock_native":
                id = "kika_app_lock_native";
                break;
            case "app_lock_gift":
                id = "kika_app_lock_gift";
                break;
            case "top_bar_icon":
                id = "kika_keyboard_top_bar_icon_native";
                break;
            default:
                break;
        }
        // Even the empty string from an unlisted name goes through resolvePlacementName.
        return NetworkUtils.resolvePlacementName(id);
    }

    public String getAdSlotId(String name) {
        String id = "";

        // Unlisted names give an empty string; menu, app_lock_native, app_lock_gift and
        // top_bar_icon all share one slot id.
        switch (name) {
            case "theme_native":
                id = "22590";
                break;
            case "home_native":
                id = "22588";
                break;
            case "emoji_native":
                id = "22592";
                break;
            case "theme_detail_banner":
                id = "22593";
                break;
            case "emoji_detail_banner":
                id = "22594";
                break;
            case "theme_try_banner":
                id = "22597";
                break;
            case "font_try_banner":
                id = "22596";
                break;
            case "theme_category_native":
                id = "22598";
                break;
            case "custom_banner":
                id = "22599";
                break;

            case "menu":
                id = "22600";
                break;
            case "emoji_icon":
                id = "22601";
                break;
            case "app_lock_native":
                id = "22600";
                break;
            case "app_lock_gift":
                id = "22600";
                break;
            case "top_bar_icon":
                id = "22600";
                break;

            default:
                break;
        }
        return id;
    }

    public String getFallbackAdSlotId(String name) {
        // Unlike the other tables this one starts from a default, so every name, an unlisted one
        // included, gets a non-empty id; top_bar_icon is listed with that same default.
        String id = "1382";

        switch (name) {
            case "app_lock_native":
                id = "1379";
                break;
            case "app_lock_gift":
                id = "1378";
                break;
            case "top_bar_icon":
                id = "1382";
                break;
            case "menu":
                id = "1376";
                break;
            case "emoji_icon":
                id = "1377";
                break;
            default:
                break;
        }
        return id;
    }
}
