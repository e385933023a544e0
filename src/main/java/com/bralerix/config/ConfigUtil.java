/*
 * Static helpers: debug logging behind a flag, and an ad switch read from the feature config with
 * a default taken from AppFlags.
 */
package com.bralerix.config;

import android.util.Log;

import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.AppFlags;

public class ConfigUtil {

    private static boolean debugEnabled = false;

    public static void debugLog(final String message) {
        if (debugEnabled) {
            Log.d("ConfigUtil", message);
        }
    }

    public static boolean isAdEnabled() {
        // The default is 0 when ads are off by default and 1 otherwise; any non-zero value, such
        // as 2, enables ads.
        int defaultValue = AppFlags.AD_DEFAULT_OFF.booleanValue() ? 0 : 1;
        return FeatureConfigManager.getInstance().getInt("key_ad_enable", defaultValue) != 0;
    }
}
