/*
 * Reads and writes last-active timestamps in preferences. The app and keyboard checks return true
 * when nothing is stored or the stored time is more than an hour old, and the mark methods store
 * the current time to restart that hour. isSetupShownOneDayAgo tests whether the stored setup time
 * lies between one and two days back.
 */
package com.bralerix.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class ActiveTracker {

    private static boolean isExpired(long time) {
        // Strictly more than 3,600,000 ms, so exactly one hour still counts as fresh.
        return System.currentTimeMillis() - time > 60 * 60 * 1000L;
    }

    public static boolean shouldReportApp(Context context) {
        long time = PrefUtils.getLong(context, "sp_active_time_kochava_app", 0L);
        return time == 0 || isExpired(time);
    }

    public static void markAppActive(Context context) {
        PrefUtils.putLong(context, "sp_active_time_kochava_app", System.currentTimeMillis());
    }

    public static boolean shouldReportKeyboard(Context context) {
        long time = PrefUtils.getLong(context, "sp_active_time_kochava_keyboard", 0L);
        return time == 0 || isExpired(time);
    }

    public static boolean isSetupShownOneDayAgo(Context context) {
        long lastTime = PrefUtils.getLong(context, "pref_setup_first_show", 0L);
        long duration = System.currentTimeMillis() - lastTime;
        // Both bounds are open. With nothing stored the duration is the full clock value, far
        // beyond two days, so the result is false.
        return duration > TimeUnit.DAYS.toMillis(1) && duration < TimeUnit.DAYS.toMillis(2);
    }

    public static void markKeyboardActive(Context context) {
        PrefUtils.putLong(context, "sp_active_time_kochava_keyboard", System.currentTimeMillis());
    }
}
