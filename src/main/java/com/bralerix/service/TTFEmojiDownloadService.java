/*
 * Runs TTF emoji package downloads in a started service. The static requestDownload and
 * requestCancel helpers send intents, and onStartCommand handles them. Each download is keyed by
 * its URL in two maps, one for its DownloadTask and one for the DownloadCallback attached to it.
 * The callback forwards progress as local broadcasts. On completion it runs AndUn7z.a on the file
 * into a per-name directory, finds a .ttf and a preview file and registers them with EmojiManager.
 * Failures delete the file and directory and broadcast a status.
 */
package com.bralerix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.emoji.EmojiManager;
import com.bralerix.emoji.model.EmojiStyle;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTFEmojiDownloadService extends Service {
    /**
     * Tasks by download URL; filled in startDownload and cleared on cancel, on finishDownload and
     * at the end of onComplete.
     */
    private Map<String, DownloadTask> downloadTasks;
    /**
     * Callbacks by download URL; the stored DownloadCallback is reused for later requests of the
     * same URL, so a repeat does not create a second listener.
     */
    private Map<String, DownloadListener> callbacks;

    public TTFEmojiDownloadService() {
        downloadTasks = new HashMap<>();
        callbacks = new HashMap<>();
    }

    /**
     * Creates a task that writes to the per-name download file, strips DownloadCallback listeners
     * from it, then attaches this URL's callback, creating and storing one on first use, before
     * enqueuing. A second request for the same URL overwrites the stored task entry.
     */
    private DownloadTask startDownload(String url, String name) {
        DownloadTask task = DownloadManager.getInstance().createTask(url, FileUtils2.getDownloadFile(getApplicationContext(), name).getAbsolutePath());
        task.setPriority(1);
        // Clears DownloadCallback listeners already on the task so that only the one added below
        // reports for it; listeners of other types stay attached.
        detachCallbacks(task);
        DownloadListener callback = callbacks.get(url);
        if (callback == null) {
            callback = new DownloadCallback(url, name);
            callbacks.put(url, callback);
        }
        task.addListener(callback);
        DownloadManager.getInstance().enqueue(task);

        downloadTasks.put(url, task);
        return task;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get it;
     * showTip travels as the show_tip extra.
     */
    private void sendStatusBroadcast(int status, String name, String url, boolean showTip) {
        Intent intent = new Intent();
        intent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED");
        intent.putExtra("status", status);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("show_tip", showTip);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends the cancel action to this service; onStartCommand drops the request if url is null or
     * empty.
     */
    public static void requestCancel(Context context, String url) {
        Intent downloadIntent = new Intent(context, TTFEmojiDownloadService.class);
        downloadIntent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_CANCEL");
        downloadIntent.putExtra("url", url);
        context.startService(downloadIntent);
    }

    /**
     * Asks the service to start a download; onStartCommand ignores the request unless both url and
     * name are non-empty.
     */
    public static void requestDownload(Context context, String downloadUrl, String name) {
        Intent downloadIntent = new Intent(context, TTFEmojiDownloadService.class);
        downloadIntent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD");
        downloadIntent.putExtra("url", downloadUrl);
        downloadIntent.putExtra("name", name);
        context.startService(downloadIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @SuppressWarnings("NullableProblems")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.kikatech.action.TTF_EMOJI_DOWNLOAD": {
                        String url = intent.getStringExtra("url");
                        String name = intent.getStringExtra("name");
                        if (!TextUtils.isEmpty(url)
                                && !TextUtils.isEmpty(name)) {
                            startDownload(url, name);
                        }
                        break;
                    }
                    case "com.kikatech.action.TTF_EMOJI_DOWNLOAD_CANCEL": {
                        String url = intent.getStringExtra("url");
                        if (!TextUtils.isEmpty(url)) {
                            cancelDownload(url);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removes only listeners of type DownloadCallback; a null task or null listener list is
     * skipped.
     */
    private void detachCallbacks(DownloadTask task) {
        if (task != null) {
            List<DownloadListener> list = task.getListeners();
            if (list != null) {
                for (DownloadListener callback : list) {
                    if (callback instanceof DownloadCallback) {
                        task.removeListener(callback);
                    }
                }
            }
        }
    }

    /**
     * Cancels only URLs tracked in downloadTasks, so an unknown URL does nothing; after
     * cancelling, both map entries for the URL are removed here.
     */
    private void cancelDownload(String url) {
        DownloadTask task = downloadTasks.get(url);
        if (task != null) {
            DownloadManager.getInstance().cancel(task);
            downloadTasks.remove(url);
            callbacks.remove(url);
        }
    }

    /**
     * The URL goes in the url extra. Progress is the manager's value while downloading, then 90
     * once AndUn7z.a returns 0, then 100 once the emoji is registered and available.
     */
    private void sendProgressBroadcast(String p, String name, int progress) {
        Intent intent = new Intent();
        intent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_PROGRESS_CHANGED");
        intent.putExtra("progress", progress);
        intent.putExtra("url", p);
        intent.putExtra("name", name);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Detaches the URL's stored callback from its task if a task is tracked, then forgets the
     * callback; the task entry itself stays in downloadTasks.
     */
    private void unbindCallback(String p) {
        DownloadTask task = downloadTasks.get(p);
        DownloadListener callback = callbacks.get(p);
        if (task != null) {
            task.removeListener(callback);
        }
        callbacks.remove(p);
    }

    /**
     * Deletes both the downloaded file and the per-name directory; an empty name skips deletion
     * entirely.
     */
    private void deleteFiles(String name) {
        if (!TextUtils.isEmpty(name)) {
            File downloadFile = FileUtils2.getDownloadFile(getApplicationContext(), name);
            File zipFolder = FileUtils2.getUnzipDir(getApplicationContext(), name);

            FileUtils2.deleteFile(downloadFile);
            FileUtils2.deleteDir(zipFolder);
        }
    }

    /**
     * Listener for one URL. It keeps the url and name it was created with, so map entries are
     * cleared by that url, while broadcasts use the URL reported by DownloadResult.
     */
    private class DownloadCallback implements DownloadListener {
        private final String url;
        private final String name;

        public DownloadCallback(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public void onPrepare(DownloadResult result) {

        }

        @Override
        public void onPause(DownloadResult result) {

        }

        @Override
        public void onProgress(DownloadResult result) {
            sendProgressBroadcast(url, name, result.getProgress());
        }

        @Override
        public void onStart(DownloadTask task, DownloadResult result) {

        }

        @Override
        public void onError(DownloadTask task, DownloadResult result, int code) {
            // Errors end the download with show_tip true.
            finishDownload(result.getUrl(), true);
        }

        /**
         * Shared ending for failures and cancels: detach the callback, delete the file and
         * directory, broadcast status 3 with the given tip flag, then drop both map entries for
         * this callback's url.
         */
        private void finishDownload(String downloadUrl, boolean showTip) {
            unbindCallback(this.url);
            deleteFiles(this.name);
            sendStatusBroadcast(3, name, downloadUrl, showTip);
            downloadTasks.remove(this.url);
            callbacks.remove(this.url);
        }

        @Override
        public void onCancel(DownloadTask task, DownloadResult result) {
            // A cancel ends the same way as an error, but with show_tip false.
            finishDownload(result.getUrl(), false);
        }

        @Override
        public void onComplete(DownloadTask task, DownloadResult result) {
            // Without a name there is no file or directory to look in, so the download is ended as
            // failed.
            if (TextUtils.isEmpty(name)) {
                finishDownload(result.getUrl(), true);
                if (LogUtils.isLoggable("TTFEmojiDownloadService")) {
                    Log.e("TTFEmojiDownloadService",
                            "success: mName null");
                }
                return;
            }
            File sourceFolderFile = FileUtils2.getDownloadFile(getApplicationContext(), name);
            File zipFolder = FileUtils2.getUnzipDir(getApplicationContext(), name);
            // Called with the downloaded file path and the per-name directory path; any non-zero
            // result ends the download as failed.
            int un7zResult = AndUn7z.a(sourceFolderFile.getAbsolutePath(), zipFolder.getAbsolutePath());
            if (un7zResult != 0) {
                Log.e("TTFEmojiDownloadService",
                        "un7z result: failed");
                finishDownload(result.getUrl(), true);
                return;
            }
            sendProgressBroadcast(url, name, 90);
            // listFiles returns null when the path is not a readable directory; null and empty are
            // both treated as failure.
            File[] files = zipFolder.listFiles();
            if (files == null || files.length == 0) {
                Log.e("TTFEmojiDownloadService",
                        "un7z result: folder empty");
                finishDownload(result.getUrl(), true);
                return;
            }
            File testTTF = null;
            File testPreview = null;
            // Only plain files directly in the directory count. A name ending in .ttf becomes
            // testTTF, and any other file whose name starts with preview becomes testPreview. With
            // several matches the last listed wins, e.g. a.ttf then b.ttf leaves b.ttf.
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.getAbsolutePath().endsWith(".ttf")) {
                        if (file.getName().startsWith("preview")) {
                            testPreview = file;
                        }
                    } else {
                        testTTF = file;
                    }
                }
            }
            // Both a .ttf file and a preview file must be present, otherwise the download ends as
            // failed.
            if (!FileUtils2.isFileExists(testTTF) || !FileUtils2.isFileExists(testPreview)) {
                Log.e("TTFEmojiDownloadService",
                        "un7z result: file lost");
                finishDownload(result.getUrl(), true);
                return;
            }
            // A null from addTtfEmoji counts as a failed registration. If it registers but
            // isTtfEmojiAvailable is false, the current emoji is reset to null and the download
            // ends as failed.
            if (EmojiManager.getInstance().addTtfEmoji(
                    name, testTTF.getAbsolutePath(), testPreview.getAbsolutePath()) != null) {
                if (EmojiManager.getInstance().isTtfEmojiAvailable()) {
                    sendProgressBroadcast(url, name, 100);
                    // Status 1 is sent only on this path; every other outcome ends through
                    // finishDownload with status 3.
                    sendStatusBroadcast(1, name, result.getUrl(), false);
                } else {
                    EmojiManager.getInstance().setCurrentEmoji((EmojiStyle) null);
                    finishDownload(result.getUrl(), true);
                }
            } else {
                finishDownload(result.getUrl(), true);
            }
            // Runs after every outcome past the checks above. On success only the downloaded file
            // is removed, so the registered files in the directory stay in place; after a failure
            // finishDownload has already done this cleanup.
            FileUtils2.deleteFile(sourceFolderFile);
            unbindCallback(url);
            downloadTasks.remove(url);
            callbacks.remove(url);
        }
    }
}
