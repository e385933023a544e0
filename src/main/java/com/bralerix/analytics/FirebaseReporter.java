/*
 * Lazily creates the shared FirebaseAnalytics instance and logs events through it. The first
 * getAnalytics call, under the lock, also attaches device user properties: device id, locale
 * country and language, manufacturer, time zone, screen size and density, and the network operator
 * name when one is available.
 */
package com.bralerix.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralerix.application.AppHelper;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * firebase上报<br/>
 */
public class FirebaseReporter {
    private static FirebaseReporter instance;

    private FirebaseAnalytics analytics;
    private final Object lock = new Object();
    private String cachedValue = null;

    private FirebaseReporter() {
    }

    public synchronized static FirebaseReporter getInstance() {
        if (instance == null) {
            instance = new FirebaseReporter();
        }
        return instance;
    }

    public void logEvent2(String s, Bundle parameter) {
        // Goes through getAnalytics, so the first event also triggers the user-property setup.
        FirebaseAnalytics ana = getAnalytics();
        ana.logEvent(s, parameter);
    }

    /**
     * 获取Firebase上报实例.
     *
     * @return FirebaseAnalytics
     */
    public FirebaseAnalytics getAnalytics() {
        // The lock keeps concurrent first calls from creating and configuring the instance twice.
        synchronized (lock) {
            if (analytics == null) {
                Context context = AppHelper.getContext();
                analytics = FirebaseAnalytics.getInstance(context);
                analytics.setUserProperty("duid", NetworkUtils.getDeviceId(context));
                analytics.setUserProperty("x_country", Locale.getDefault().getCountry());
                analytics.setUserProperty("x_language", Locale.getDefault().getLanguage());
                analytics.setUserProperty("x_manufacturer", Build.MANUFACTURER);
                analytics.setUserProperty("x_time_zone", TimeZone.getDefault().getID());
                // System resources give the whole display's metrics; size is written as width x
                // height in pixels, for example 1080x1920.
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                analytics.setUserProperty("x_screen_size", metrics.widthPixels + "x" + metrics.heightPixels);
                analytics.setUserProperty("x_screen_density_dpi", String.valueOf(metrics.densityDpi));
                // A failure reading the operator is logged and skipped, so the instance is still
                // returned; an empty name sets no property.
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String operatorName = telephonyManager.getNetworkOperatorName();
                    if (!TextUtils.isEmpty(operatorName)) {
                        analytics.setUserProperty("x_network_operator", operatorName);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e, false);
                }
            }
        }
        return analytics;
    }
}
