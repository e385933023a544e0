/*
 * Restarts the update APK download when a failed-download notification is tapped. It first checks
 * the connection and shows a toast instead when offline.
 */
package com.bralerix.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bralerix.application.AppHelper;
import com.bralerix.download.DownloadManager2;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.R;

public class ReStartDownLoadUpdateApkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or missing resources makes the broadcast do nothing.
        if (context != null && context.getResources() != null) {
            // Hands the application context to AppHelper before the download manager is used.
            AppHelper.setContext(context.getApplicationContext());
            if (NetworkUtils.isNetworkConnected(context)) {
                DownloadManager2.getInstance().startDownload(context);
                return;
            } else {
                Toast.makeText(context, context.getString(R.string.no_network_connected_toast), 0).show();
                return;
            }
        }
    }
}
