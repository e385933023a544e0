package com.qisiemoji.inputmethod;

/**
 * Build flags read by the store, settings, news and app lock screens. The values are those of the
 * ordinary build: every feature that is part of the app is on, debug and partner/lite variants are
 * off. Names that mean the same thing as a flag of AppConfig2 take their value from it.
 */
public final class AppConfig {

    public static final boolean ACCOUNT_ENABLED = AppConfig2.ENABLE_ACCOUNT;
    public static final boolean APP_LOCK_ENABLED = true;
    public static final boolean BILLING_ENABLED = AppConfig2.ENABLE_BILLING;
    public static final boolean HIDE_BILLING = false;
    public static final boolean FEEDBACK_ENABLED = true;
    public static final boolean HIDE_FAQ = false;
    public static final boolean IS_PARTNER_BUILD = AppConfig2.isPartnerBuild;
    public static final boolean LITE_VERSION = AppConfig2.IS_LITE;
    public static final boolean CUSTOM_SEPARATOR = false;
    public static final boolean ENABLE_NEWS_TRENDS = true;
    public static final boolean newsIconDisabled = false;
    public static final boolean disableKeyStyles = false;
    // Settings screen: the selector bar option gives way to the push key, and "reset" is wired.
    public static final boolean isEnabledFlag = true;
    public static final boolean layoutTipsEnabled = true;

    private AppConfig() {
    }
}
