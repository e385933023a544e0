/*
 * Adds status-bar notifications to dictionary downloads, keyed by locale, on top of the analytics
 * and unzipping done by DictDownloadListener. All instances share static sets that track one
 * batch. A constructor adds its locale to pendingDicts, progress adds it to downloadingDicts, and
 * completion or error moves it to completedDicts or failedDicts. Notification 20021 shows ongoing
 * progress and 20022 shows per-locale results. When the last pending locale finishes, the progress
 * notification is cancelled, a summary replaces the result notification and the sets are cleared
 * for the next batch.
 */
package com.bralerix.dictdownload;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.bralerix.application.AppHelper;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.ui.LanguageChooserActivity;
import com.qisiemoji.inputmethod.R;

import java.util.LinkedHashSet;

public class DictNotificationHandler extends DictDownloadListener {
    /**
     * Static state is shared by all handlers rather than tied to one task.
     */
    private static final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppHelper.getContext());
    /**
     * Insertion-ordered sets, so summaries list locales in the order they entered; a locale added
     * twice is stored once.
     */
    private static LinkedHashSet<String> pendingDicts = new LinkedHashSet<>();
    private static LinkedHashSet<String> downloadingDicts = new LinkedHashSet<>();
    private static LinkedHashSet<String> completedDicts = new LinkedHashSet<>();
    private static LinkedHashSet<String> failedDicts = new LinkedHashSet<>();
    /**
     * Recomputed by each constructor from pendingDicts, so it reflects whether more than one
     * locale joined the current batch.
     */
    private static boolean multipleDicts = false;
    private static NotificationCompat.Builder downloadBuilder;
    private static NotificationCompat.Builder completeBuilder;
    /**
     * Locale text supplied by the caller, used as the key in the shared sets and in notification
     * text.
     */
    private String dictLocale;

    public DictNotificationHandler(DictDownloadData dictData, String dictLocale) {
        super(dictData);
        this.dictLocale = dictLocale;
        // Registering at construction means the pending count includes downloads that have not
        // reported progress yet, which the progress text shows as waiting.
        pendingDicts.add(dictLocale);
        multipleDicts = pendingDicts.size() > 1;
        if (downloadBuilder == null) {
            Intent notificationIntent = new Intent();
            notificationIntent.setClass(AppHelper.getContext(), LanguageChooserActivity.class);
            // The progress notification uses request code 1001 with FLAG_UPDATE_CURRENT and the
            // result notification uses request code 0 without flags; both open
            // LanguageChooserActivity.
            PendingIntent intent = PendingIntent.getActivity(AppHelper.getContext(),
                    1001,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            downloadBuilder = new NotificationCompat.Builder(AppHelper.getContext())
                    .setContentTitle(AppHelper.getContext().getString(R.string.dict_download_notify_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(AppHelper.getContext().getResources(), R.mipmap.ic_launcher_keyboard));
        }

        if (completeBuilder == null) {
            Intent notificationIntent = new Intent();
            notificationIntent.setClass(AppHelper.getContext(), LanguageChooserActivity.class);
            PendingIntent intent = PendingIntent.getActivity(AppHelper.getContext(),
                    0, notificationIntent, 0);
            completeBuilder = new NotificationCompat.Builder(AppHelper.getContext())
                    .setContentTitle(AppHelper.getContext().getString(R.string.dict_download_notify_title))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(AppHelper.getContext().getResources(), R.mipmap.ic_launcher_keyboard));
        }
    }

    @Override
    public void onError(DownloadTask task, DownloadResult downloadTask, int affected) {
        // The superclass first counts the failure and logs analytics.
        super.onError(task, downloadTask, affected);
        if (completeBuilder != null) {
            // The per-locale failure text goes under 20022 and is replaced by the summary if this
            // was the last pending locale.
            completeBuilder.setContentText(AppHelper.getContext().getString(R.string.dict_download_notify_failed, dictLocale));
            notificationManager.notify(20022, completeBuilder.build());
        }
        pendingDicts.remove(dictLocale);
        downloadingDicts.remove(dictLocale);
        failedDicts.add(dictLocale);
        if (pendingDicts.size() == 0) {
            notificationManager.cancel(20021);
            downloadingDicts.clear();
            if (completeBuilder != null) {
                StringBuilder completedBuilder = new StringBuilder();
                StringBuilder failedBuilder = new StringBuilder();
                for (String s : completedDicts) {
                    completedBuilder.append(s).append(",");
                }
                // With no completed locales the text uses "0": failures de and es with nothing
                // completed give "de,es" and "0".
                if (completedBuilder.length() > 0) {
                    completedBuilder.deleteCharAt(completedBuilder.length() - 1);
                } else {
                    completedBuilder.append("0");
                }
                for (String s : failedDicts) {
                    failedBuilder.append(s).append(",");
                }
                // failedDicts holds at least this locale, so there is always a trailing comma to
                // remove.
                failedBuilder.deleteCharAt(failedBuilder.length() - 1);

                String text = AppHelper.getContext()
                        .getString(R.string.dict_download_all_complete_failed,
                                failedBuilder.toString(),
                                completedBuilder.toString());
                completeBuilder.setContentText(text);
                notificationManager.notify(20022, completeBuilder.build());
                completedDicts.clear();
                failedDicts.clear();
            }
        }
    }

    @Override
    public void onCancel(DownloadTask task, DownloadResult downloadTask) {
        super.onCancel(task, downloadTask);
        pendingDicts.remove(dictLocale);
        downloadingDicts.remove(dictLocale);
        // Cancellation posts no result notification; if it empties the batch, completed and failed
        // records are dropped without a summary.
        if (pendingDicts.size() == 0) {
            notificationManager.cancel(20021);
            downloadingDicts.clear();
            completedDicts.clear();
            failedDicts.clear();
        }
    }

    @Override
    public void onProgress(DownloadResult downloadTask) {
        super.onProgress(downloadTask);
        if (downloadBuilder != null) {
            // A progress event arriving after the batch has emptied only removes the ongoing
            // notification.
            if (pendingDicts.size() == 0) {
                notificationManager.cancel(20021);
                downloadingDicts.clear();
            } else {
                downloadingDicts.add(dictLocale);
                // Progress events refresh the progress text. With 3 pending and 1 downloading, the
                // text gets 1 downloading and 2 waiting.
                int downloading = pendingDicts.size() < downloadingDicts.size() ? pendingDicts.size() : downloadingDicts.size();
                // One pending locale shows its name; more than one shows the downloading and
                // waiting counts.
                String text = pendingDicts.size() == 1 ? AppHelper.getContext().getString(R.string.dict_download_downloading, dictLocale)
                        : pendingDicts.size() > 1 ? AppHelper.getContext().getString(R.string.dict_download_downloading_pending, downloading, pendingDicts.size() - downloading) : "";
                downloadBuilder.setContentText(text);
                Notification notification = downloadBuilder.build();
                // Do not clear the notification by clicking the "clean up" button
                notification.flags = Notification.FLAG_NO_CLEAR;
                notificationManager.notify(20021, notification);
            }
        }
    }

    @Override
    public void onComplete(DownloadTask task, DownloadResult downloadTask) {
        super.onComplete(task, downloadTask);
        if (completeBuilder != null) {
            // Posted under 20022 before the summary check, so for a lone download this message is
            // also what the summary reuses.
            completeBuilder.setContentText(AppHelper.getContext().getString(R.string.dict_download_complete, dictLocale));
            notificationManager.notify(20022, completeBuilder.build());
        }
        pendingDicts.remove(dictLocale);
        downloadingDicts.remove(dictLocale);
        completedDicts.add(dictLocale);
        if (pendingDicts.size() == 0) {
            notificationManager.cancel(20021);
            downloadingDicts.clear();
            if (completeBuilder != null) {
                String text;
                // A single download with no failures reuses the text just set, read back from the
                // built notification's extras. Several with no failures get the all-added text.
                // Any failure lists failed and completed locales: failed de with completed en and
                // fr gives "de" and "en,fr".
                if (failedDicts.size() == 0 && !multipleDicts) {
                    text = NotificationCompat.getExtras(completeBuilder.build()).getCharSequence(NotificationCompat.EXTRA_TEXT).toString();
                } else if (failedDicts.size() == 0 && multipleDicts) {
                    text = AppHelper.getContext().getString(R.string.dict_download_all_added);
                } else {
                    StringBuilder completedBuilder = new StringBuilder();
                    StringBuilder failedBuilder = new StringBuilder();
                    for (String s : completedDicts) {
                        completedBuilder.append(s).append(",");
                    }
                    // completedDicts holds at least this locale, so there is always a trailing
                    // comma to remove.
                    completedBuilder.deleteCharAt(completedBuilder.length() - 1);

                    for (String s : failedDicts) {
                        failedBuilder.append(s).append(",");
                    }
                    failedBuilder.deleteCharAt(failedBuilder.length() - 1);

                    text = AppHelper.getContext()
                            .getString(R.string.dict_download_all_complete_failed,
                                    failedBuilder.toString(),
                                    completedBuilder.toString());
                }
                completeBuilder.setContentText(text);
                notificationManager.notify(20022, completeBuilder.build());
                completedDicts.clear();
                failedDicts.clear();
            }
        }
    }
}
