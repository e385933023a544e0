/*
 * Holds one download's state, listeners and queue order, and does the transfer when a manager
 * worker calls run. run loops over download attempts, deleting the partial file and posting PAUSE
 * before each retry, and ends with COMPLETE or ERROR. cancel, called from another thread under the
 * same lock as the start of each attempt, aborts the live OkHttp call so the worker's read fails
 * and the loop exits. Every event is posted to the handler and sent to the listeners in dispatch,
 * which drops everything but CANCEL once the task is cancelled.
 */
package com.bralerix.download;

import android.content.Context;
import android.os.Handler;

import com.bralerix.download.util.DebugLog;
import com.bralerix.download.util.DownloadErrors;
import com.bralerix.model.app.Sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One URL to fetch into one file, with its listeners. Tasks are made by
 * {@link DownloadManager#createTask(String, String)} and run by its queue.
 */
public class DownloadTask {
    /**
     * Shared with the listeners and the manager; its key decides where the manager stores the
     * task.
     */
    private final DownloadResult result;
    /**
     * Copy-on-write, so listeners can be added or removed while dispatch is iterating, even from
     * inside a callback.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private int priority;
    private int retryCount;
    /**
     * Set by the manager at each enqueue from its running counter; among equal priorities the
     * lower sequence leaves the queue first.
     */
    long sequence;
    /**
     * Volatile because cancel runs on the caller's thread while run and dispatch read it on the
     * worker and main threads.
     */
    private volatile boolean cancelled;
    /**
     * Written under the task lock in download, so cancel either sees the call and aborts it or
     * runs first and stops download from creating it.
     */
    private volatile Call call;

    DownloadTask(String url, String filePath) {
        result = new DownloadResult(url, filePath);
    }

    /**
     * A task for a sticker pack: its zip into the app's files, found again under the zip URL for
     * channel 1 and under the sticker key for the others.
     */
    public static DownloadTask create(Context context, Sticker sticker) {
        File file = new File(new File(context.getFilesDir(), "stickers"), sticker.stickerKey + ".zip");
        DownloadTask task = DownloadManager.getInstance().createTask(sticker.zipPackage, file.getAbsolutePath());
        // For any channel other than 1 the key is replaced before enqueue, so getTask finds these
        // tasks only by the sticker key.
        if (sticker.channelType != 1) {
            task.result.setKey(sticker.stickerKey);
        }
        return task;
    }

    public DownloadResult getResult() {
        return result;
    }

    public void addListener(DownloadListener listener) {
        // A listener already present or null is skipped, so adding the same one twice still gives
        // one callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public List<DownloadListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Makes the given listener the only one.
     */
    public void setDownloadListener(DownloadListener listener) {
        // Clearing first means a null argument leaves the task with no listeners.
        listeners.clear();
        addListener(listener);
    }

    /**
     * A task with a higher priority leaves the queue first.
     */
    public void setPriority(int priority) {
        // A higher value sorts first: priority 5 leaves before 1, and equal priorities go in
        // enqueue order.
        this.priority = priority;
    }

    int getPriority() {
        return priority;
    }

    /**
     * How many times a failed download is tried again before onError.
     */
    public void setRetryCount(int retryCount) {
        // Example: 2 allows three attempts in all before onError.
        this.retryCount = retryCount;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * Waiting, downloading and retry count as live; the manager uses this to reuse a task for its
     * URL or to reset it.
     */
    boolean isFinished() {
        int status = result.getStatus();
        return status == DownloadResult.STATUS_CANCELLED || status == DownloadResult.STATUS_SUCCESS
                || status == DownloadResult.STATUS_FAILED;
    }

    /**
     * Makes an ended task ready to run again.
     */
    synchronized void reset() {
        // Status is left alone; the manager's enqueue sets it to waiting right after.
        cancelled = false;
        call = null;
        result.setProgress(0);
    }

    /**
     * Stops the transfer. Returns false if the task had already ended.
     */
    synchronized boolean cancel() {
        // Returning false keeps the manager from deleting the file or posting a second CANCEL for
        // a task that has already ended.
        if (cancelled || isFinished()) {
            return false;
        }
        cancelled = true;
        Call running = call;
        if (running != null) {
            // Aborting makes the blocked execute or stream read throw IOException on the worker;
            // run then sees cancelled and exits without posting anything.
            running.cancel();
        }
        result.setStatus(DownloadResult.STATUS_CANCELLED);
        return true;
    }

    /**
     * Runs on a worker thread of the manager: downloads, retries, and tells the listeners through
     * the main thread handler. Returns when the task has ended.
     */
    void run(OkHttpClient client, Handler handler) {
        int attempt = 0;
        while (!cancelled) {
            int error = download(client, handler);
            // Checked after every attempt, so a cancel during the transfer posts no COMPLETE,
            // PAUSE or ERROR and leaves file cleanup to the manager's cancel.
            if (cancelled) {
                return;
            }
            if (error == 0) {
                result.setStatus(DownloadResult.STATUS_SUCCESS);
                result.setProgress(100);
                // Taken from disk, so when the server sent no length the size is the bytes
                // actually written.
                result.setFileSize(new File(result.getFilePath()).length());
                post(handler, Event.COMPLETE, 0);
                return;
            }
            // Removed after each failed attempt, so a retry starts from an empty file and a final
            // failure leaves nothing behind.
            new File(result.getFilePath()).delete();
            // With retryCount 1: the first failure tests 0 < 1 and retries; the second tests 1 < 1
            // and ends as failed with that attempt's code.
            if (attempt++ < retryCount) {
                result.setStatus(DownloadResult.STATUS_RETRY);
                post(handler, Event.PAUSE, 0);
                continue;
            }
            result.setStatus(DownloadResult.STATUS_FAILED);
            post(handler, Event.ERROR, error);
            return;
        }
    }

    private int download(OkHttpClient client, Handler handler) {
        synchronized (this) {
            if (cancelled) {
                // This 0 is not taken as success, because run checks cancelled before looking at
                // the code.
                return 0;
            }
            result.setStatus(DownloadResult.STATUS_DOWNLOADING);
            result.setProgress(0);
            call = client.newCall(new Request.Builder().url(result.getUrl()).build());
        }
        post(handler, Event.START, 0);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            DebugLog.logException(e);
            return DownloadErrors.NETWORK;
        }
        try {
            ResponseBody body = response.body();
            // A non-2xx status or missing body is an HTTP error and is retried like a network
            // error.
            if (!response.isSuccessful() || body == null) {
                DebugLog.logDebugTagged("DownloadTask", response.code() + " " + result.getUrl());
                return DownloadErrors.HTTP;
            }
            // -1 when the server sends no length; then progress events are skipped and the
            // completeness check below is off.
            long total = body.contentLength();
            result.setFileSize(total);
            File file = new File(result.getFilePath());
            File dir = file.getParentFile();
            // Missing parent folders are created; if that fails the attempt ends with a file
            // error.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return DownloadErrors.FILE;
            }
            long written = 0;
            InputStream in = body.byteStream();
            OutputStream out;
            try {
                // Opening truncates an earlier file, so a retry never appends to old bytes.
                out = new FileOutputStream(file);
            } catch (IOException e) {
                DebugLog.logException(e);
                return DownloadErrors.FILE;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (total > 0) {
                        // Example: 4096 of 8192 bytes gives 50; long arithmetic keeps written *
                        // 100 from overflowing on large files.
                        int progress = (int) (written * 100 / total);
                        // Posting only on a change gives at most one PROGRESS per percent, not one
                        // per 8 KB buffer.
                        if (progress != result.getProgress()) {
                            result.setProgress(progress);
                            post(handler, Event.PROGRESS, 0);
                        }
                    }
                }
            } catch (IOException e) {
                DebugLog.logException(e);
                return DownloadErrors.NETWORK;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
            // A stream that ends early, such as 6000 of 8192 bytes, returns INCOMPLETE; without a
            // known length any end of stream counts as success.
            return total > 0 && written < total ? DownloadErrors.INCOMPLETE : 0;
        } finally {
            // Runs on every path, including the early HTTP and file error returns, so the response
            // is always released.
            response.close();
        }
    }

    enum Event {PREPARE, START, PROGRESS, PAUSE, ERROR, CANCEL, COMPLETE}

    /**
     * Callbacks run on the handler's thread; the manager passes a main-looper handler.
     */
    void post(Handler handler, final Event event, final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event, error);
            }
        });
    }

    private void dispatch(Event event, int error) {
        // Events that were on their way when the task was cancelled are dropped.
        if (cancelled && event != Event.CANCEL) {
            return;
        }
        // The result is read when the event is dispatched, not when it was posted, so a PROGRESS
        // callback may already see a later percentage.
        for (DownloadListener listener : listeners) {
            switch (event) {
                case PREPARE:
                    listener.onPrepare(result);
                    break;
                case START:
                    listener.onStart(this, result);
                    break;
                case PROGRESS:
                    listener.onProgress(result);
                    break;
                case PAUSE:
                    listener.onPause(result);
                    break;
                case ERROR:
                    listener.onError(this, result, error);
                    break;
                case CANCEL:
                    listener.onCancel(this, result);
                    break;
                case COMPLETE:
                    listener.onComplete(this, result);
                    break;
            }
        }
    }
}
