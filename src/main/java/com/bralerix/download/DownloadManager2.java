package com.bralerix.download;

import android.content.Context;

import com.bralerix.download.util.DownloadErrors;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateInfo;
import com.bralerix.request.RequestManager;
import com.bralerix.update.UpdateManager;
import com.bralerix.util.HashUtils;

import java.io.File;

import retrofit2.Response;

/**
 * Updates of the app itself: asks the update server for the newest version, offers it, and
 * downloads the APK with its progress in a notification, then opens the installer.
 */
public class DownloadManager2 {
    /** checkUpdate/startDownload from a user's tap: the offer comes as a dialog. */
    public static final int SOURCE_USER = 1;

    private static final String CHANNEL = "CH_PARTNER_01";

    private static DownloadManager2 instance;

    private UpdateInfo lastInfo;
    private DownloadTask task;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * Asks for the newest version. A newer one is offered with a dialog when the user asked
     * (source 1), else with a notification.
     */
    public void checkUpdate(final Context context, final int source) {
        fetch(context, new UpdateCallback() {
            @Override
            void onUpdate(UpdateInfo info) {
                if (source == SOURCE_USER) {
                    UpdateManager.showUpdateDialog(context, info);
                } else {
                    UpdateManager.showUpdateNotification(context, info);
                }
            }
        });
    }

    /**
     * Asks for the newest version and downloads it straight away.
     */
    public void startDownload(final Context context, int source) {
        fetch(context, new UpdateCallback() {
            @Override
            void onUpdate(UpdateInfo info) {
                startDownload(context, info);
            }
        });
    }

    /**
     * Downloads the last version offered again, e.g. from the notification of a failed download.
     */
    public void startDownload(Context context) {
        if (lastInfo != null) {
            startDownload(context, lastInfo);
        } else {
            startDownload(context, SOURCE_USER);
        }
    }

    public void startDownload(final Context context, UpdateInfo info) {
        lastInfo = info;
        if (task != null && DownloadManager.getInstance().getTask(info.downloadUrl) == task) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final File file = getApkFile(appContext);
        task = DownloadManager.getInstance().createTask(info.downloadUrl, file.getAbsolutePath());
        task.setDownloadListener(new DownloadListenerAdapter() {
            @Override
            public void onStart(DownloadTask task, DownloadResult result) {
                UpdateManager.showDownloadProgress(appContext, 0, 1);
            }

            @Override
            public void onProgress(DownloadResult result) {
                UpdateManager.showDownloadProgress(appContext, result.getProgress(), 1);
            }

            @Override
            public void onError(DownloadTask task, DownloadResult result, int errorCode) {
                UpdateManager.showDownloadProgress(appContext, result.getProgress(), errorCode == DownloadErrors.NETWORK ? 2 : 3);
            }

            @Override
            public void onComplete(DownloadTask task, DownloadResult result) {
                UpdateManager.showDownloadNotification(appContext, file.getName());
                UpdateManager.installApk(appContext, file.getAbsolutePath());
            }
        });
        DownloadManager.getInstance().enqueue(task);
    }

    /**
     * The file the APK is downloaded to; UpdateManager.isUpdateApkFile knows it by its name.
     */
    static File getApkFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(new File(dir, "update_apk"), HashUtils.hash("update_apk") + ".apk.tmp");
    }

    private void fetch(final Context context, final UpdateCallback callback) {
        RequestManager.getInstance().getUpdateApi().fetchUpdateInfo(context.getPackageName(), CHANNEL)
                .enqueue(new RequestManager.ResponseCallback<ResultData<UpdateInfo>>() {
                    @Override
                    public void onSuccess(Response<ResultData<UpdateInfo>> httpResponse, ResultData<UpdateInfo> result) {
                        UpdateInfo info = result.data;
                        if (info != null && info.downloadUrl != null && info.versionCode > versionCode(context)) {
                            callback.onUpdate(info);
                        }
                    }
                });
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private abstract static class UpdateCallback {
        abstract void onUpdate(UpdateInfo info);
    }
}
