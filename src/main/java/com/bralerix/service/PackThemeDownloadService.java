/*
 * Runs theme-pack downloads inside a started service. The static helpers send download or cancel
 * intents. onStartCommand turns a download into a DownloadTask, stored in downloadTasks under its
 * URL, and turns a cancel into DownloadManager.cancel on that task. On completion, the task's
 * listener clears the pack directory, passes the archive and that directory to AndUn7z.a, and
 * registers the theme with ThemeManager. finish then removes the URL from the map and broadcasts
 * the final status.
 */
package com.bralerix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bralerix.download.DownloadListenerAdapter;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.util.FileUtils2;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Started service that downloads a theme pack per URL, unpacks it into the pack's directory
 * (FontTheme.getPackDir) and adds it to ThemeManager. Progress and status go out as local
 * broadcasts carrying the url and package_name: status 1 once the pack is installed, 3 on a
 * failure (show_tip true) or a cancel.
 */
public class PackThemeDownloadService extends Service {

    private static final String ACTION_DOWNLOAD = "com.kikatech.action.PACK_THEME_DOWNLOAD";
    private static final String ACTION_CANCEL = "com.kikatech.action.PACK_THEME_DOWNLOAD_CANCEL";

    /**
     * Holds one task per URL while it is in flight. The key stops a second download of the same
     * URL and lets a cancel find its task.
     */
    private final Map<String, DownloadTask> downloadTasks = new HashMap<>();

    public static void requestDownload(Context context, String url, String packageName) {
        Intent intent = new Intent(context, PackThemeDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("url", url);
        intent.putExtra("package_name", packageName);
        context.startService(intent);
    }

    /**
     * Same as requestDownload.
     */
    public static void startDownload(Context context, String url, String packageName) {
        requestDownload(context, url, packageName);
    }

    public static void cancelDownload(Context context, String url) {
        Intent intent = new Intent(context, PackThemeDownloadService.class);
        intent.setAction(ACTION_CANCEL);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts the service, is ignored.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (ACTION_DOWNLOAD.equals(intent.getAction())) {
                String packageName = intent.getStringExtra("package_name");
                // Requests with an empty URL or package name, or for a URL already downloading,
                // are dropped without any broadcast.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(packageName)
                        && !downloadTasks.containsKey(url)) {
                    startDownload(url, packageName);
                }
            } else if (ACTION_CANCEL.equals(intent.getAction())) {
                // A cancel for a URL with no task does nothing. Otherwise the task's onCancel
                // later sends status 3 without a tip.
                DownloadTask task = downloadTasks.get(url);
                if (task != null) {
                    DownloadManager.getInstance().cancel(task);
                }
            }
        }
        // Keeps Service's default return value, which asks the system to restart the service if it
        // is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final String url, final String packageName) {
        final Context context = getApplicationContext();
        // The archive path depends only on the package name, so two URLs for the same package use
        // the same file.
        final File archive = FileUtils2.getDownloadFile(context, packageName);
        DownloadTask task = DownloadManager.getInstance().createTask(url, archive.getAbsolutePath());
        task.addListener(new DownloadListenerAdapter() {
            @Override
            public void onProgress(DownloadResult result) {
                sendProgress(url, packageName, result.getProgress());
            }

            @Override
            public void onError(DownloadTask task, DownloadResult result, int errorCode) {
                // An error sends status 3 with show_tip true so the receiver can tell the user; a
                // cancel sends status 3 with show_tip false.
                finish(url, packageName, 3, true);
            }

            @Override
            public void onCancel(DownloadTask task, DownloadResult result) {
                finish(url, packageName, 3, false);
            }

            @Override
            public void onComplete(DownloadTask task, DownloadResult result) {
                File packDir = FontTheme.getPackDir(context, packageName);
                // Deleting first keeps files from an earlier install of this pack from mixing with
                // the new ones.
                FileUtils2.deleteDir(packDir);
                FileUtils2.ensureDir(packDir);
                // Only a return value of 0 counts as unpacked.
                boolean unpacked = AndUn7z.a(archive.getAbsolutePath(), packDir.getAbsolutePath()) == 0;
                // The archive is deleted whether or not unpacking worked.
                FileUtils2.deleteFile(archive);
                String[] files = packDir.list();
                // The install fails on a non-zero result, an empty or unreadable directory, or a
                // null from addFontTheme. The directory is then deleted and status 3 is sent with
                // a tip.
                if (!unpacked || files == null || files.length == 0
                        || ThemeManager.getInstance().addFontTheme(packageName, packageName) == null) {
                    FileUtils2.deleteDir(packDir);
                    finish(url, packageName, 3, true);
                    return;
                }
                // A final progress of 100 goes out before status 1, so a progress bar ends full.
                sendProgress(url, packageName, 100);
                finish(url, packageName, 1, false);
            }
        });
        // The task is stored before enqueue, so a cancel or repeat request for this URL arriving
        // right after already finds it.
        downloadTasks.put(url, task);
        DownloadManager.getInstance().enqueue(task);
    }

    private void finish(String url, String packageName, int status, boolean showTip) {
        // Removing the entry lets the same URL be requested again after any outcome.
        downloadTasks.remove(url);
        Intent intent = new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED");
        intent.putExtra("status", status);
        intent.putExtra("url", url);
        intent.putExtra("package_name", packageName);
        intent.putExtra("show_tip", showTip);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends the progress value it is given under the url and package_name, with no status.
     */
    private void sendProgress(String url, String packageName, int progress) {
        Intent intent = new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED");
        intent.putExtra("progress", progress);
        intent.putExtra("url", url);
        intent.putExtra("package_name", packageName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
