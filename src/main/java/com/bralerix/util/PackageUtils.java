/*
 * Answers questions about installed packages by name, starts an uninstall, passes jump targets to
 * AppLauncher, reads a brand block list from the remote config and clears Glide's memory cache. A
 * missing package is reported as false or -1 rather than thrown.
 */
package com.bralerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.kikatech.featureconfig.FeatureConfigManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
            // next line means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /**
     * -1 when the package is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is the deprecated int form that the suppression covers.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Asks the system to uninstall the package; the user confirms.
     */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an activity needs a new task, or the
            // platform refuses the call.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean openJumpTarget(Context context, String target) {
        return AppLauncher.launch(context, target);
    }

    /**
     * True on devices whose brand the remote config lists under "blocked_brands" (comma
     * separated), where the app keeps its overlay windows off.
     */
    public static boolean isBlocked() {
        String brands = FeatureConfigManager.getInstance().getString("blocked_brands", "");
        // For a setting of "samsung, LGE" the pieces are trimmed and compared to Build.BRAND
        // without regard to case; empty pieces, as from an empty setting or a trailing comma,
        // never match.
        for (String brand : brands.split(",")) {
            if (!TextUtils.isEmpty(brand.trim()) && brand.trim().equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frees the images held in memory when the home screen goes away.
     */
    public static void cleanUp(Activity activity) {
        // Glide requires clearMemory to be called on the main thread.
        Glide.get(activity.getApplicationContext()).clearMemory();
    }
}
