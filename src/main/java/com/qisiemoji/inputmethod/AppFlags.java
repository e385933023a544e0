package com.qisiemoji.inputmethod;

/**
 * Flags read as objects by the config parser.
 */
public final class AppFlags {

    // Ads are on unless the ad config says otherwise.
    public static final Boolean AD_DEFAULT_OFF = Boolean.valueOf(AppConfig2.adBlockDefault);

    private AppFlags() {
    }
}
