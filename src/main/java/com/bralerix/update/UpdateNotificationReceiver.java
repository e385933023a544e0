package com.bralerix.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.download.DownloadManager2;
import com.bralerix.model.app.UpdateInfo;

/**
 * The tap on the notification that offers an update (UpdateManager.showUpdateNotification):
 * downloads the version it carries in the extra "updateInfo".
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateInfo info = intent.getParcelableExtra("updateInfo");
        if (info != null) {
            DownloadManager2.getInstance().startDownload(context, info);
        }
    }
}
