package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;

import com.qisiemoji.inputmethod.R;

/**
 * State of the reminder notification that brings users back to the keyboard: its texts, how often
 * it was shown, and when the keyboard was last in use or the reminder last shown.
 */
public class AdUtils {

    // The reminder's notification id (ConnectionChangeReceiver).
    private static final int REMINDER_NOTIFICATION_ID = 0;

    private static final String KEY_LAST_TIME = "pref_silent_push_last_time";
    private static final String KEY_SHOW_COUNT = "pref_silent_push_show_count";
    private static final String KEY_SILENT_COUNT = "pref_silent_push_count";
    private static final String KEY_TEXT_INDEX = "pref_silent_push_text_index";

    public static int getPushIcon(Context context, int defaultIcon) {
        return defaultIcon;
    }

    public static String getPushTitle(Context context) {
        return context.getString(R.string.silent_push_title);
    }

    /**
     * The texts take turns: each shown reminder moves on to the next one.
     */
    public static int getPushTextIndex(Context context) {
        int count = context.getResources().getStringArray(R.array.silent_push_texts).length;
        return PrefUtils.getInt(context, KEY_TEXT_INDEX, 0) % count;
    }

    public static String getPushContent(Context context) {
        return context.getResources().getStringArray(R.array.silent_push_texts)[getPushTextIndex(context)];
    }

    public static void markPushShown(Context context) {
        PrefUtils.putInt(context, KEY_TEXT_INDEX, getPushTextIndex(context) + 1);
    }

    /**
     * The last time the reminder was shown or the keyboard was used; before either, the time the
     * app was installed, so the first reminder comes some days after installing.
     */
    public static long getLastPushTime(Context context) {
        long time = PrefUtils.getLong(context, KEY_LAST_TIME, 0L);
        if (time == 0L) {
            try {
                time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                time = 0L;
            }
            if (time <= 0L) {
                time = System.currentTimeMillis();
            }
            PrefUtils.putLong(context, KEY_LAST_TIME, time);
        }
        return time;
    }

    public static void saveLastPushTime(Context context) {
        PrefUtils.putLong(context, KEY_LAST_TIME, System.currentTimeMillis());
    }

    public static int getPushShowCount(Context context) {
        return PrefUtils.getInt(context, KEY_SHOW_COUNT, 0);
    }

    public static void setPushShowCount(Context context, int count) {
        PrefUtils.putInt(context, KEY_SHOW_COUNT, count);
    }

    /**
     * Reminders shown since the user last opened the app from one.
     */
    public static int getSilentPushCount(Context context) {
        return PrefUtils.getInt(context, KEY_SILENT_COUNT, 0);
    }

    public static void setSilentPushCount(Context context, int count) {
        PrefUtils.putInt(context, KEY_SILENT_COUNT, count);
    }

    public static void setCount(Context context, int count) {
        setSilentPushCount(context, count);
    }

    public static void setPushState(Context context, int count) {
        setSilentPushCount(context, count);
    }

    /**
     * The keyboard was just used, so a reminder is not due before the usual number of days.
     */
    public static void updateAdState(Context context) {
        saveLastPushTime(context);
    }

    /**
     * The user is in the app: a reminder still in the notification shade has served its purpose.
     */
    public static void release(Context context) {
        NotificationManagerCompat.from(context).cancel(REMINDER_NOTIFICATION_ID);
    }

    public static void destroy(Context context) {
        release(context);
    }
}
