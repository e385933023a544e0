/*
 * Schedules a promotional push notification after a connectivity change broadcast. onReceive
 * cancels any task this instance still has queued. If the display conditions hold and at least
 * five whole days have passed since the last push, it posts a NotificationTask on the main-thread
 * Handler to run 30 seconds later. The task checks the same conditions again before
 * showNotification posts the notification, updates the stored counters and times, and logs
 * analytics events. The whole path is skipped when AppConfig2.systemEventTasksEnabled is set.
 */
package com.bralerix.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.util.AdUtils;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.Calendar;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Created on the thread running onReceive, the main thread, so queued tasks run there.
     */
    private Handler handler = new Handler();
    /**
     * Last task this instance queued; it is not cleared after running, so removeCallbacks on it is
     * then a no-op.
     */
    private NotificationTask pendingTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || context.getResources() == null) {
            return;
        }

        AppHelper.setContext(context.getApplicationContext());

        if (AppConfig2.systemEventTasksEnabled) {
            return;
        }

        // Since this method is executed on the main thread, you should not
        // perform lengthy operations in an onReceive() method (not latter than 10 seconds).
        //
        // Otherwise, the operating system might decide the process is no longer responsive
        // and present the user with the ANR dialog.

        if (pendingTask != null) {
            // cancel pending notification display
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }

        if (shouldShowNotification(context)) {
            long elapsedDays = daysSinceLastNotification(context);
            // Whole days from daysSinceLastNotification; a saved time of 0 yields 0, which fails
            // this check.
            if ((int) elapsedDays >= 5) {
                pendingTask = new NotificationTask(context);
            }
        }

        if (pendingTask != null) {
            int delay = 30;
            // 30 * 1000 = 30000 ms; the conditions are checked again when the task runs.
            handler.postDelayed(pendingTask, delay * 1000);
        }
    }

    private static class NotificationTask implements Runnable {

        private int notificationIcon;
        private String notificationTitle;
        private String notificationText;
        private Context appContext;

        /**
         * Icon, title and text are read when the task is built, not when it runs, and only the
         * application context is kept.
         */
        NotificationTask(Context context) {
            notificationIcon = AdUtils.getPushIcon(context,
                    R.mipmap.ic_launcher_keyboard);
            notificationTitle = AdUtils.getPushTitle(context);
            notificationText = AdUtils.getPushContent(context);
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            if (notificationText != null && shouldShowNotification(appContext)) {
                showNotification(appContext, notificationIcon, notificationTitle, notificationText);
            }
        }
    }

    /**
     * Converts elapsed milliseconds to whole days by integer division by 86,400,000, so 5.9 days
     * gives 5.
     */
    private long daysSinceLastNotification(Context context) {
        long lastTime = AdUtils.getLastPushTime(context);
        if (lastTime != 0) {
            return (System.currentTimeMillis() - lastTime) / (60 * 60 * 24 * 1000);
        }

        return 0L;
    }

    /**
     * All five checks must pass: push enabled in settings, local hour in the active window, a
     * network connection, the keyboard enabled, and a stored show count under 2. That caps shows
     * at two, since each post adds one.
     */
    private static boolean shouldShowNotification(Context context) {

        // check settings
        boolean isPushEnabled = KeyboardPrefs.isPushKeyEnabled();

        // check time range
        boolean withinActiveHours = isWithinActiveHours();

        // check network connection
        boolean networkConnected = NetworkUtils.isNetworkConnected(context);

        // check keyboard
        boolean keyboardEnabled = DialogManager.isKeyboardEnabled(context);

        // check display threshold
        boolean underThreshold = AdUtils.getPushShowCount(context)
                < 2;

        return isPushEnabled && withinActiveHours && networkConnected
                && keyboardEnabled && underThreshold;
    }

    private static boolean isWithinActiveHours() {
        final Calendar calendar = Calendar.getInstance();
        int timeOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // True from 09:00 up to 21:59 local time; 22:00 is excluded.
        return timeOfDay >= 9 && timeOfDay < 22;
    }

    private static void showNotification(Context context,
            int icon, String title, String text) {

        // normal push notification
        int notificationCount = AdUtils.getSilentPushCount(context);
        // The incremented value is stored and sent both in the intent extras and in analytics,
        // e.g. a stored 3 becomes "4".
        notificationCount++;
        AdUtils.setSilentPushCount(context, notificationCount);

        String countString = String.valueOf(notificationCount);
        String textString = String.valueOf(AdUtils.getPushTextIndex(context));

        Intent intent = NavigationActivity.createIntent(context);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
        // replaces any existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_silent_push", true);
        intent.putExtra("from_silent_push_count", countString);
        intent.putExtra("from_silent_push_text", textString);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentText(text)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        // Fixed id 0 means a new push replaces the previous one still on screen.
        notificationManager.notify(0, builder.build());
        AdUtils.markPushShown(context);
        AdUtils.saveLastPushTime(context);

        AdUtils.setPushShowCount(context, AdUtils.getPushShowCount(context) + 1);

        Analytics.Params params = Analytics.newParams();
        params.putParam("count", countString);
        params.putParam("text", textString);
        TraceLogger.logEvent(context, "push", "notification",
                "item", params);
        TraceLogger.logEvent(context, "push_notification", "show",
                "page", params);
    }
}
