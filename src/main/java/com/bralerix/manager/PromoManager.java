package com.bralerix.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bralerix.application.AppHelper;
import com.bralerix.util.PrefUtils;
import com.kikatech.featureconfig.FeatureConfigManager;

/**
 * The app's own promotions: the newer version announced by the feature config ("update_version_code")
 * drives the update warning bar, the menu's update item and the red dot of the menu entry; each
 * one-off tip (0 the update tip, 1 the emoji tip) is shown once and then marked.
 */
public class PromoManager {

    private static final String PREF_TIP_SHOWN = "pref_promo_tip_shown_";

    public static boolean isUpdateAvailable(Context context) {
        int latest = FeatureConfigManager.getInstance().getInt("update_version_code", 0);
        try {
            return latest > context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean shouldShowWarningBar(Context context) {
        return isUpdateAvailable(context);
    }

    public static boolean shouldShowRedDot(Context context) {
        return isUpdateAvailable(context);
    }

    /** Users of a partner app get the partner's promotions, not the app's. */
    public static boolean isEnabled(Context context) {
        return !AccountManager2.getInstance().isLoggedIn();
    }

    public static boolean isTipShown(int tip) {
        return PrefUtils.getBoolean(AppHelper.getContext(), PREF_TIP_SHOWN + tip, false);
    }

    public static void markTipShown(int tip) {
        PrefUtils.putBoolean(AppHelper.getContext(), PREF_TIP_SHOWN + tip, true);
    }
}
