/*
 * Holds the build's feature switches as boolean constants plus one string id, grouped by area. The
 * areas are build variant, home and store tabs, account and billing, ads, themes, emoji styles,
 * stickers and GIFs, and keyboard and menus. Many entries are aliases whose initializer is another
 * constant, so one primary value drives every name that means the same thing. Every field is a
 * static final primitive or string set from a constant expression, so Java inlines the values into
 * the classes that read them. A change takes effect there only once those classes are recompiled.
 */
package com.qisiemoji.inputmethod;

/**
 * The build's flags and constants, set for the app's ordinary behaviour: features that are part of
 * the app are on, the lite, OEM, partner, offline and test variants are off, debug output is off.
 * Where the code reads one flag under several names, the later names take the value of the first.
 */
public final class AppConfig2 {

    // Build variant
    public static final boolean IS_LITE = false;
    /**
     * Aliases of IS_LITE: change IS_LITE itself, or these names fall out of step with it.
     */
    public static final boolean isLite = IS_LITE;
    public static final boolean isLiteVersion = IS_LITE;
    public static final boolean IS_OEM = false;
    /**
     * Both names follow IS_OEM, the same way isLite follows IS_LITE.
     */
    public static final boolean OEM_BUILD = IS_OEM;
    public static final boolean oemMode = IS_OEM;
    /**
     * AppConfig.IS_PARTNER_BUILD takes its value from this field, so the two cannot differ.
     */
    public static final boolean isPartnerBuild = false;
    public static final boolean isKaChannel = false;
    public static final boolean isOffline = false;
    public static final boolean isAlphaVersion = false;
    public static final boolean isOverseasBuild = true;
    public static final boolean testBuild = false;
    public static final boolean developerMode = false;
    public static final boolean ENABLE_TIMING_LOG = false;
    public static final boolean USE_DEFAULT_FLAGS = false;
    /**
     * useRemoteConfig and USE_DEFAULT_FLAGS are set separately, and neither is computed from the
     * other.
     */
    public static final boolean useRemoteConfig = true;
    public static final boolean useSecondaryApi = false;

    // Home screen and store tabs
    public static final boolean useOldLayout = false;
    public static final boolean forceNewLayout = false;
    public static final boolean ENABLE_HOME_TAB = true;
    /**
     * Each *_TAB_ENABLED name copies the ENABLE_*_TAB flag just above it, so turning a tab off
     * means changing only the ENABLE_ form.
     */
    public static final boolean HOME_TAB_ENABLED = ENABLE_HOME_TAB;
    public static final boolean ENABLE_THEME_TAB = true;
    public static final boolean THEME_TAB_ENABLED = ENABLE_THEME_TAB;
    public static final boolean ENABLE_EMOJI_TAB = true;
    public static final boolean EMOJI_TAB_ENABLED = ENABLE_EMOJI_TAB;
    public static final boolean ENABLE_FONT_TAB = true;
    public static final boolean FONT_TAB_ENABLED = ENABLE_FONT_TAB;
    public static final boolean ENABLE_SOUND_TAB = true;
    public static final boolean SOUND_TAB_ENABLED = ENABLE_SOUND_TAB;
    // The sound and font tabs show the online lists; the local ones open from "mine".
    public static final boolean SOUND_WITHOUT_CATEGORY = false;
    /**
     * Copies SOUND_WITHOUT_CATEGORY, as USE_FONT_BASE_FRAGMENT below copies FONT_WITHOUT_CATEGORY.
     */
    public static final boolean USE_SOUND_BASE_FRAGMENT = SOUND_WITHOUT_CATEGORY;
    public static final boolean FONT_WITHOUT_CATEGORY = false;
    public static final boolean USE_FONT_BASE_FRAGMENT = FONT_WITHOUT_CATEGORY;
    public static final boolean ENABLE_GIF = true;
    public static final boolean newStoreEnabled = true;
    public static final boolean PROMO_WARNING_BAR_ENABLED = true;
    public static final boolean hideBottomButton = false;
    public static final boolean disableFab = false;
    public static final boolean newsEntryEnabled = true;
    public static final boolean chinaNewsEnabled = false;

    // Account, billing, rate, about
    public static final boolean ENABLE_ACCOUNT = true;
    public static final boolean USE_ACCOUNT_MANAGER = true;
    /**
     * AppConfig.BILLING_ENABLED reads this flag as well as billingEnabled below, and
     * AppConfig.ACCOUNT_ENABLED likewise reads ENABLE_ACCOUNT.
     */
    public static final boolean ENABLE_BILLING = true;
    public static final boolean billingEnabled = ENABLE_BILLING;
    public static final boolean disableRate = false;
    public static final boolean showFollowUs = true;
    public static final boolean hideAcknowledgement = false;
    public static final boolean DISCLAIMER_FLAVOR = true;
    public static final boolean DISCLAIMER_ENABLED = true;
    public static final boolean CLEAN_ON_EXIT = false;
    // Off: the connection receiver shows the reminder notification; boot and unlock run no tasks.
    public static final boolean systemEventTasksEnabled = false;

    // Ads
    public static final boolean adEnabled = true;
    public static final boolean adConfigEnabled = true;
    // manager.AdManager.isAdBlocked reads it inverted: ads stay unblocked until the ad-block purchase.
    public static final boolean adBlockDefault = true;
    /**
     * AppFlags.AD_DEFAULT_OFF boxes adBlockDefault, just above, with Boolean.valueOf, so true here
     * gives Boolean.TRUE there.
     */
    public static final boolean restrictAdsByNetwork = false;
    public static final boolean skipAdParams = false;
    public static final boolean DISABLE_DETAIL_AD = false;
    /**
     * noAds copies DISABLE_DETAIL_AD, so with that flag false noAds is false as well.
     */
    public static final boolean noAds = DISABLE_DETAIL_AD;
    public static final String DETAIL_AD_ID = "ca-app-pub-0000000000000000/0000000017";
    /**
     * Assigned from DETAIL_AD_ID, so a new id needs setting in one place only.
     */
    public static final String detailAdId = DETAIL_AD_ID;
    public static final boolean homeAdLayoutEnabled = true;

    // Themes
    public static final boolean APK_THEME_ENABLED = true;
    /**
     * Each lower-case theme name here copies the upper-case flag before it: themeApkEnabled,
     * themeCreatorEnabled and directDownloadEnabled.
     */
    public static final boolean themeApkEnabled = APK_THEME_ENABLED;
    public static final boolean CUSTOM_THEME_ENABLED = true;
    public static final boolean themeCreatorEnabled = CUSTOM_THEME_ENABLED;
    public static final boolean FONT_THEME_ENABLED = true;
    public static final boolean packThemeEnabled = true;
    public static final boolean SHOW_ALL_THEMES = true;
    public static final boolean RECOMMEND_ENABLED = true;
    public static final boolean DIRECT_DOWNLOAD_ENABLED = true;
    public static final boolean directDownloadEnabled = DIRECT_DOWNLOAD_ENABLED;
    /**
     * hideAction and showAction are independent constants, and neither is computed from the other.
     */
    public static final boolean hideAction = false;
    public static final boolean showAction = true;

    // Emoji styles are the app's own (TTF) styles, applied through the style loader.
    public static final boolean USE_TTF_EMOJI = true;
    /**
     * Five names follow USE_TTF_EMOJI, so this one flag switches the whole group from
     * TTF_EMOJI_ENABLED down to isDefaultEmoji.
     */
    public static final boolean TTF_EMOJI_ENABLED = USE_TTF_EMOJI;
    public static final boolean USE_EMOJI_LOADER = USE_TTF_EMOJI;
    public static final boolean useStyleManager = USE_TTF_EMOJI;
    public static final boolean useBuiltInStyles = USE_TTF_EMOJI;
    public static final boolean isDefaultEmoji = USE_TTF_EMOJI;
    public static final boolean showRecommend = true;
    public static final boolean emojiDisabled = false;
    public static final boolean emojiPackagesDisabled = false;
    public static final boolean emojiPromoEnabled = true;
    public static final boolean emoticonEnabled = true;

    // Stickers and GIFs
    public static final boolean stickerEnabled = true;
    public static final boolean STICKER_DEFAULT_ENABLED = true;
    /**
     * sticker2Enabled follows STICKER_DEFAULT_ENABLED, not stickerEnabled above it.
     */
    public static final boolean sticker2Enabled = STICKER_DEFAULT_ENABLED;
    public static final boolean STICKER_ALWAYS_ON = true;
    public static final boolean STICKER_SUGGEST_ENABLED = true;
    public static final boolean STICKER_AFTER_SEND_ENABLED = true;
    public static final boolean STICKER_CONFIG_OVERRIDE = false;
    public static final boolean actionHidden = false;
    public static final boolean gifEnabled = true;
    public static final boolean giphyEnabled = true;
    public static final boolean disabled = false;

    // Keyboard, toolbar and menu
    public static final boolean SIMPLE_TOOLBAR = false;
    public static final boolean ENABLE_EXPERIENCE = false;
    public static final boolean ENABLE_MAGIC_TEXT = true;
    public static final boolean SHOW_KIKA_LOGO = true;
    public static final boolean SHOW_USER_MENU = true;
    public static final boolean SHOW_LANGUAGE_MENU = true;
    public static final boolean STYLE_MENU_ENABLED = true;
    public static final boolean LOCATION_MENU_ENABLED = true;
    public static final boolean LIKE_US_MENU_ENABLED = true;
    public static final boolean PARTNER_APPS_MENU_ENABLED = false;
    public static final boolean WECHAT_PASTE_WORKAROUND = true;
    public static final boolean DYNAMIC_KEY_ENABLED = true;
    public static final boolean isLanguageSwitchEnabled = true;
    public static final boolean indicLayoutsEnabled = true;
    public static final boolean spacelessEnabled = true;
    public static final boolean neonEnabled = true;
    public static final boolean adjustKeyPosByText = false;
    public static final boolean previewDismissDelayEnabled = false;
    public static final boolean previewDismissForced = false;
    public static final boolean previewPopupNoDelayConfig = true;
    public static final boolean simpleSettings = false;

    /**
     * The constructor is private and empty and nothing in the class calls it, so the class is
     * never instantiated and only holds constants.
     */
    private AppConfig2() {
    }
}
