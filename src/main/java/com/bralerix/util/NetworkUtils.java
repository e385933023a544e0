package com.bralerix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralerix.news.model.NewsModel;
import com.kikatech.featureconfig.FeatureConfigManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Network state, device identifiers, screen size and the remote config values the ad and emoji
 * code reads.
 */
public class NetworkUtils {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    private static final String PREF_DEVICE_ID = "pref_device_uid";

    /** The news item the user last left the detail layer from. */
    public static NewsModel lastExitNews;

    public interface OnDeviceIdListener {
        void onDeviceId(String deviceId, Context context);
    }

    // Connectivity

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * Whether the active network is metered (charged by data use).
     */
    public static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    /**
     * Whether the user restricts this app's background data on metered networks (Data Saver).
     */
    public static boolean isRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * NETWORK_WIFI, NETWORK_MOBILE, or NETWORK_NONE when offline.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return getNetworkType(context) == NETWORK_MOBILE;
    }

    /**
     * The addresses of the device's network interfaces, one line each, for diagnostics.
     */
    public static String getNetworkInfo() {
        StringBuilder sb = new StringBuilder("Network =");
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    sb.append('\n').append(ni.getName()).append(": ").append(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            sb.append(" unknown");
        }
        return sb.toString();
    }

    // Identifiers

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's own id for this install, made once and kept in the preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = PrefUtils.getString(context, PREF_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefUtils.putString(context, PREF_DEVICE_ID, id);
        }
        return id;
    }

    public static String getDuid(Context context) {
        return getDeviceId(context);
    }

    /**
     * The id is made on the spot, so it is returned at once and the listener is not needed.
     */
    public static String requestDeviceId(Context context, OnDeviceIdListener listener) {
        return getDeviceId(context);
    }

    /**
     * The addresses of the Google accounts on the device; empty without the accounts permission.
     */
    public static List<String> getAccountEmails(Context context) {
        List<String> emails = new ArrayList<>();
        try {
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                if (account.name != null && account.name.contains("@")) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            LogUtils.logException(e);
        }
        return emails;
    }

    /**
     * The upper-case country of the SIM, else of the network, else of the default locale.
     */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    // Screen

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isTintUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when the system font draws the glyph itself rather than a missing-glyph box.
     */
    public static boolean isSpecialGlyph(String glyph) {
        if (TextUtils.isEmpty(glyph)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return new Paint().hasGlyph(glyph);
    }

    // Remote config

    /**
     * The remote text of an ad placement, such as the title of its cell; "" when none is set.
     */
    public static String getConfig(String key) {
        return FeatureConfigManager.getInstance().getString(key, "");
    }

    public static String getConfigString(String key) {
        return getConfig(key);
    }

    public static String getConfigValue(String key) {
        return getConfig(key);
    }

    public static String getValue(String key) {
        return getConfig(key);
    }

    public static String getFromConfig(String key) {
        return getConfig(key);
    }

    /**
     * Ads of a placement are on unless the remote config sets it to "0".
     */
    public static boolean isAdEnabled(String key) {
        return !"0".equals(FeatureConfigManager.getInstance().getString(key, "1"));
    }

    /**
     * The ad SDK knows each placement by its name as the app gives it; a missing name is "".
     */
    public static String resolvePlacementName(String name) {
        return name == null ? "" : name;
    }

    // Emoji style defaults. Brands and models are listed in the remote config, comma separated.

    private static boolean listed(String key, String defaults, String value) {
        String list = FeatureConfigManager.getInstance().getString(key, defaults);
        if (TextUtils.isEmpty(list) || TextUtils.isEmpty(value)) {
            return false;
        }
        for (String item : list.split(",")) {
            if (value.trim().equalsIgnoreCase(item.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brands whose own emoji font is preferred over the app's.
     */
    public static boolean prefersSystemEmojiByBrand() {
        return listed("system_emoji_brands", "samsung,lge,htc", Build.BRAND);
    }

    public static boolean prefersSystemEmojiByModel() {
        return listed("system_emoji_models", "", Build.MODEL);
    }

    /**
     * Recent system fonts carry the current emoji set.
     */
    public static boolean prefersSystemEmojiByOs() {
        return Build.VERSION.SDK_INT >= FeatureConfigManager.getInstance()
                .getInt("system_emoji_min_sdk", Build.VERSION_CODES.O);
    }

    public static boolean requiresSystemEmojiByBrand() {
        return listed("system_emoji_required_brands", "", Build.BRAND);
    }

    /**
     * Before KitKat the app can't draw its own colour emoji.
     */
    public static boolean requiresSystemEmojiByOs() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
