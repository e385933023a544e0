/*
 * Listens to one dictionary download. onPrepare timestamps the start. onComplete hands the
 * downloaded file to DictUnzipTask for extraction and checks, then logs a download_ok event with
 * the elapsed time and the expected size. onError adds to the manager's download failure count,
 * which throttles later non-forced downloads, and logs the error code and message.
 * DictNotificationHandler calls these super methods first, so the counting and logging still
 * happen under it.
 */
package com.bralerix.dictdownload;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.download.DownloadListenerAdapter;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.download.util.DownloadErrors;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.DictDownloadData;

public class DictDownloadListener extends DownloadListenerAdapter {
    /**
     * Server record for the dictionary; its dictInfo supplies the locale and size reported in
     * events and is passed on to the unzip task.
     */
    protected final DictDownloadData dictData;
    protected long startTime;

    public DictDownloadListener(DictDownloadData dictData) {
        super();
        this.dictData = dictData;
    }

    @Override
    public void onPrepare(DownloadResult downloadTask) {
        super.onPrepare(downloadTask);
        // elapsedRealtime is monotonic, so session_time is unaffected by wall-clock changes; if
        // onPrepare never ran, startTime stays 0 and session_time becomes time since boot.
        startTime = SystemClock.elapsedRealtime();

    }

    @Override
    public void onError(DownloadTask task, DownloadResult downloadTask, int error) {
        super.onError(task, downloadTask, error);
        DictDownloadManager.getInstance().incrementDownloadFailures();
        Analytics.Params params = Analytics.newParams();
        params.putParam("dict", dictData.dictInfo.locale);
        params.putParam("error_code", String.valueOf(error));
        params.putParam("error_msg", DownloadErrors.getErrorMessage(error));
        TraceLogger.logUserEventWithParams(AppHelper.getContext(), "lang_dict_setting", "download_error", "item", params);
    }

    @Override
    public void onProgress(DownloadResult downloadResult) {
        super.onProgress(downloadResult);
    }

    @Override
    public void onComplete(DownloadTask task, DownloadResult downloadTask) {
        super.onComplete(task, downloadTask);
        startUnzipCheck(downloadTask);
        Analytics.Params params = Analytics.newParams();
        params.putParam("dict", dictData.dictInfo.locale);
        params.putParam("session_time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        params.putParam("size", String.valueOf(dictData.dictInfo.size));
        TraceLogger.logUserEventWithParams(AppHelper.getContext(), "lang_dict_setting", "download_ok", "item", params);
    }

    /**
     * Runs on the shared thread pool rather than AsyncTask's serial executor, so several finished
     * dictionaries can be extracted at once.
     */
    protected void startUnzipCheck(DownloadResult downloadTask) {
        new DictUnzipTask(downloadTask, dictData)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
