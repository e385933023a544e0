package com.bralerix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.bralerix.ui.PermissionRequestActivity;

public class PermissionUtils {

    public static final String TAG = "Permission";

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * True when the permission has to be asked for at run time: on Android 6 and later, for a
     * permission the app's manifest requests.
     */
    public static boolean isRequired(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Records when the user granted the permission.
     */
    public static void markGranted(Context context, String permission) {
        PrefUtils.putLong(context, "pref_permission_granted_" + permission, System.currentTimeMillis());
    }

    /**
     * The system page of this app's settings, where permissions can be switched on.
     */
    public static Intent getAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Tells the user why the permission is needed and, where it is asked for at run time, asks for
     * it from PermissionRequestActivity, since the keyboard has no activity to ask from.
     */
    public static void showPermissionRationale(Context context, String permission, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        if (isRequired(context, permission)) {
            context.startActivity(PermissionRequestActivity.newIntent(context, new String[]{permission}));
        }
    }
}
