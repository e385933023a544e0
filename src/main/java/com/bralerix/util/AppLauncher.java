package com.bralerix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens store pages, web pages and other apps. Store links go to the Play Store app and fall back
 * to the store's web page when the app is missing; every other link goes to whatever app handles
 * it. The open methods return false when nothing could be started.
 */
public class AppLauncher {

    private static final String APP_PACKAGE = "com.leagoo.qisiemoji.inputmethod";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String STORE_ACTIVITY = "com.android.vending.AssetBrowserActivity";
    private static final String MARKET_PREFIX = "market://";
    private static final String STORE_WEB_PREFIX = "https://play.google.com/store/apps/";

    /**
     * The store link of this app; referrer is already URL-encoded ("utm_source%3D...").
     */
    public static String getMarketUrl(String referrer) {
        String url = MARKET_PREFIX + "details?id=" + APP_PACKAGE;
        return TextUtils.isEmpty(referrer) ? url : url + "&referrer=" + referrer;
    }

    public static String buildStoreUrl(String referrer) {
        return getMarketUrl(referrer);
    }

    private static boolean isStoreUrl(String url) {
        return url.startsWith(MARKET_PREFIX) || url.contains("play.google.com");
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * source names the place in the app the link was opened from; store links carry it as the
     * referrer unless they name one.
     */
    public static boolean openUrl(Context context, String url, String source) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        if (isStoreUrl(url)) {
            if (!TextUtils.isEmpty(source) && !url.contains("referrer=")) {
                url += (url.contains("?") ? "&" : "?") + "referrer=utm_source%3D" + Uri.encode(source);
            }
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            store.setClassName(STORE_PACKAGE, STORE_ACTIVITY);
            if (start(context, store)) {
                return true;
            }
            if (url.startsWith(MARKET_PREFIX)) {
                url = STORE_WEB_PREFIX + url.substring(MARKET_PREFIX.length());
            }
        }
        return openBrowser(context, url);
    }

    public static boolean openUrl(Context context, String url) {
        return openUrl(context, url, null);
    }

    public static boolean openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openWebPage(Context context, String url) {
        return openBrowser(context, url);
    }

    /**
     * Opens the link and says whether it could; callers take false as "show our own page".
     */
    public static boolean canOpenUrl(Context context, String url) {
        return openUrl(context, url);
    }

    public static boolean canHandleUrl(Context context, String url) {
        return openUrl(context, url);
    }

    public static boolean launchUrl(Context context, String url, String source) {
        return openUrl(context, url, source);
    }

    public static boolean startDownload(Context context, String url, String source) {
        return openUrl(context, url, source);
    }

    public static boolean tryStartDownload(Context context, String url) {
        return openUrl(context, url);
    }

    public static boolean openStoreDetail(Context context, String url, String source) {
        return openUrl(context, url, source);
    }

    /**
     * A jump target is a link or a package name.
     */
    public static boolean launch(Context context, String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return target.contains(":") ? openUrl(context, target) : openMarket(context, target);
    }

    /**
     * packageOrUrl is a package name or a full store link.
     */
    public static boolean openMarket(Context context, String packageOrUrl) {
        if (TextUtils.isEmpty(packageOrUrl)) {
            return false;
        }
        String url = packageOrUrl.contains("://") ? packageOrUrl : MARKET_PREFIX + "details?id=" + packageOrUrl;
        return openUrl(context, url);
    }

    public static boolean openStore(Context context, String url) {
        return openMarket(context, url);
    }

    public static boolean openStorePage(Context context, String packageName) {
        return openMarket(context, packageName);
    }

    public static boolean openGooglePlayWithRef(Context context, String packageName, String referrer) {
        String url = MARKET_PREFIX + "details?id=" + packageName;
        if (!TextUtils.isEmpty(referrer)) {
            url += "&referrer=" + Uri.encode(referrer);
        }
        return openUrl(context, url);
    }

    /**
     * Starts the app's launcher activity, or opens its store page when it is not installed.
     */
    public static boolean launchPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null && start(context, intent)) {
            return true;
        }
        return openMarket(context, packageName);
    }
}
