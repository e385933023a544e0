package com.bralerix.download;

/**
 * Callbacks of a {@link DownloadTask}, delivered on the main thread in this order: onPrepare when
 * the task is queued, onStart when the transfer begins, onProgress whenever the percentage
 * changes, then exactly one of onComplete, onError or onCancel. onPause is for a task that is
 * put back to waiting before a retry.
 */
public interface DownloadListener {
    void onPrepare(DownloadResult result);

    void onStart(DownloadTask task, DownloadResult result);

    void onProgress(DownloadResult result);

    void onPause(DownloadResult result);

    /**
     * The code is one of {@link com.bralerix.download.util.DownloadErrors}.
     */
    void onError(DownloadTask task, DownloadResult result, int errorCode);

    void onCancel(DownloadTask task, DownloadResult result);

    void onComplete(DownloadTask task, DownloadResult result);
}
