// Stand-in for the native-ad SDK's NetUtils (com.zendanex.adsdk, the part the first commit lacks):
// the device facts sent with an ad request, read from Android; no request leaves the device, so a
// click URL is its own final URL and the request signature is empty.
package com.zendanex.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zendanex.adsdk.nativeads.UrlLoadTask;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class NetUtils {

    /** Nothing to prepare: every fact is read when asked for. */
    public static void init(Context context) {
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static String getDuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getGaid(Context context) {
        return "";
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    public static String getNetOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator();
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String getVs(Context context, String json, int start, int limit) {
        return "";
    }

    public static String requestUrl(String url, boolean post, Map<String, String> params, HashSet<String> visitedUrls,
            UrlLoadTask task, long startTime, int depth, String userAgent) {
        if (visitedUrls != null) {
            visitedUrls.add(url);
        }
        return url;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
