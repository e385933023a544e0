package com.bralerix.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Downloads files in the background, a few at a time. A running or waiting task can be found
 * again by its URL with {@link #getTask(String)}; once it has ended it is dropped.
 */
public class DownloadManager {
    private static final int THREADS = 3;

    private static DownloadManager instance;

    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final ThreadPoolExecutor executor;
    private long sequence;

    private DownloadManager() {
        // Higher priority first, then in the order of enqueue.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(11, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable a, Runnable b) {
                DownloadTask ta = ((Job) a).task;
                DownloadTask tb = ((Job) b).task;
                if (ta.getPriority() != tb.getPriority()) {
                    return tb.getPriority() - ta.getPriority();
                }
                return Long.compare(ta.sequence, tb.sequence);
            }
        });
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Returns the task that is already waiting or running for this URL, or a new one that
     * writes to filePath. A new task starts only with {@link #enqueue(DownloadTask)}.
     */
    public synchronized DownloadTask createTask(String url, String filePath) {
        DownloadTask task = tasks.get(url);
        if (task != null && !task.isFinished()) {
            return task;
        }
        return new DownloadTask(url, filePath);
    }

    public synchronized DownloadTask getTask(String key) {
        if (key == null) {
            return null;
        }
        return tasks.get(key);
    }

    /**
     * Queues the task unless it is already queued or running.
     */
    public void enqueue(DownloadTask task) {
        DownloadResult result = task.getResult();
        synchronized (this) {
            if (tasks.get(result.getKey()) == task && !task.isFinished()) {
                return;
            }
            if (task.isFinished()) {
                task.reset();
            }
            tasks.put(result.getKey(), task);
            task.sequence = sequence++;
            result.setStatus(DownloadResult.STATUS_WAITING);
        }
        task.post(handler, DownloadTask.Event.PREPARE, 0);
        executor.execute(new Job(task));
    }

    public void start(DownloadTask task) {
        enqueue(task);
    }

    /**
     * Stops the task, deletes what it wrote and tells its listeners.
     */
    public void cancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        forget(task);
        if (task.cancel()) {
            new File(task.getResult().getFilePath()).delete();
            task.post(handler, DownloadTask.Event.CANCEL, 0);
        }
    }

    /**
     * Cancels the task if it has not ended and drops it from the manager.
     */
    public void removeTask(DownloadTask task) {
        cancel(task);
    }

    private synchronized void forget(DownloadTask task) {
        String key = task.getResult().getKey();
        if (tasks.get(key) == task) {
            tasks.remove(key);
        }
    }

    private class Job implements Runnable {
        final DownloadTask task;

        Job(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task.isCancelled()) {
                return;
            }
            task.run(client, handler);
            forget(task);
        }
    }
}
