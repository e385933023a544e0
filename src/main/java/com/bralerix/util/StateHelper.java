package com.bralerix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

public class StateHelper {

    /**
     * Whether to suggest the extension package while typing in editorPackage: only in portrait,
     * only while the package is not installed, and once per package. A true answer counts as the
     * suggestion having been made.
     */
    public static boolean shouldRecommend(int orientation, Context context, String packageName, String editorPackage) {
        if (orientation != Configuration.ORIENTATION_PORTRAIT || TextUtils.isEmpty(editorPackage)
                || PackageUtils.isPackageInstalled(context, packageName)) {
            return false;
        }
        String key = "pref_recommend_shown_" + packageName;
        if (PrefUtils.getBoolean(context, key)) {
            return false;
        }
        PrefUtils.putBoolean(context, key, true);
        return true;
    }
}
