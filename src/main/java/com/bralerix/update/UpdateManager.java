/*
 * Static helpers for the app self-update flow: a dialog or notification offers an update, download
 * progress and failure notifications follow, and the finished APK is handed to the system
 * installer. Progress, failure and completion notifications share one notification id, so each
 * call replaces the previous one. The update-offer notification uses its own id and broadcasts the
 * UpdateInfo to UpdateNotificationReceiver. The dialog is kept in a static field that its button
 * listeners read when clicked.
 */
package com.bralerix.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.download.DownloadManager2;
import com.bralerix.model.app.UpdateInfo;
import com.bralerix.share.ShareUtils;
import com.bralerix.util.HashUtils;
import com.qisiemoji.inputmethod.R;

import java.io.File;

public class UpdateManager {
    /**
     * Holds the most recently built dialog; its click listeners read this field rather than a
     * captured local, so they act on whichever dialog was shown last.
     */
    static MaterialDialog updateDialog = null;
    static TextView updateButton;

    /**
     * The localVersionCode argument is the current progress against a maximum of 100, e.g. 40
     * draws a bar 40% full. Type 1 shows plain downloading text; types 2 and 3 make a tap
     * broadcast to ReStartDownLoadUpdateApkReceiver; any other type sets no text.
     */
    public static void showDownloadProgress(Context context, int localVersionCode, int type) {
        String title = context.getString(R.string.english_ime_name) + " " + context.getString(R.string.update);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification).setPriority(2).setContentTitle(title).setProgress(100, localVersionCode, false).setAutoCancel(false).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_keyboard));
        if (type == 1) {
            builder.setContentText(context.getString(R.string.downloading));
        } else if (type == 2) {
            // Tapping the notification restarts the download
            builder.setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(context, ReStartDownLoadUpdateApkReceiver.class), 268435456));
            builder.setContentText(context.getString(R.string.network_error));
        } else if (type == 3) {
            builder.setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(context, ReStartDownLoadUpdateApkReceiver.class), 268435456));
            builder.setContentText(context.getString(R.string.download_failed));
        }
        // Same id as showDownloadNotification, so progress and the finished notice replace one
        // another instead of stacking.
        nm.notify(-111111, builder.build());
    }

    /**
     * Builds the dialog from a custom layout; touching outside does not close it, so it stays open
     * until one of its buttons is pressed.
     */
    public static void showUpdateDialog(final Context context, final UpdateInfo info) {
        updateDialog = new MaterialDialog.Builder(context).customView(R.layout.update_popup_window, false).build();
        updateDialog.setCanceledOnTouchOutside(false);
        View contentView = updateDialog.getCustomView();
        if (contentView != null) {
            TextView updateInfo = (TextView) contentView.findViewById(R.id.update_info);
            updateButton = (TextView) contentView.findViewById(R.id.update);
            TextView later = (TextView) contentView.findViewById(R.id.update_later);
            // With no version description, the layout's own text stays in place.
            if (info.versionDesc != null) {
                updateInfo.setText(info.versionDesc);
            }
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts downloading the APK described by info, then closes the dialog; the
                    // static reference is kept.
                    DownloadManager2.getInstance().startDownload(context, info);
                    if (UpdateManager.updateDialog != null && UpdateManager.updateDialog.isShowing()) {
                        UpdateManager.updateDialog.dismiss();
                    }
                }
            });
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UpdateManager.updateDialog != null && UpdateManager.updateDialog.isShowing()) {
                        UpdateManager.updateDialog.dismiss();
                    }
                    // Only the later button clears the static reference.
                    UpdateManager.updateDialog = null;
                }
            });
        }
        updateDialog.show();
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // On API 24 and above the file is shared through a content URI, so the installer also
        // needs read permission on it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(268435456);
        }
        // The MIME type is joined from two string resources; the URI comes from ShareUtils for the
        // given file path.
        intent.setDataAndType(ShareUtils.getShareUri(new File(path)), context.getString(R.string.install_apk_str) + context.getString(R.string.install_apk_end));
        context.startActivity(intent);
    }

    public static boolean isUpdateApkFile(String path) {
        // Matches by substring, so any path containing the hashed update_apk file name with the
        // .apk.tmp suffix counts, in any folder; a null path throws.
        String updateApkFileName = "update_apk/" + HashUtils.hash("update_apk") + ".apk.tmp";
        return path.contains(updateApkFileName);
    }

    public static void showUpdateNotification(Context context, UpdateInfo info) {
        // The UpdateInfo travels as an extra so the receiver can act on it when the notification
        // is tapped.
        Intent intent = new Intent(context, UpdateNotificationReceiver.class);
        intent.putExtra("updateInfo", info);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 268435456);
        String title = context.getString(R.string.english_ime_name) + " " + context.getString(R.string.update);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setContentIntent(pendingIntent).setDefaults(2).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_keyboard));
        if (info.versionDesc != null) {
            builder.setContentText(info.versionDesc);
        }
        // Uses a separate id from the download notifications, so the update offer is not replaced
        // by progress updates.
        nm.notify(-111112, builder.build());
    }

    /**
     * The name argument is not used; the text always comes from a string resource, and
     * setProgress(0, 0, false) removes the progress bar from the replaced notification.
     */
    public static void showDownloadNotification(Context context, String name) {
        String title = context.getString(R.string.english_ime_name) + " " + context.getString(R.string.update);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setDefaults(2).setContentTitle(title).setProgress(0, 0, false).setContentText(context.getString(R.string.group_name_down)).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_keyboard));
        // Replaces the download progress notification
        nm.notify(-111111, builder.build());
    }
}
