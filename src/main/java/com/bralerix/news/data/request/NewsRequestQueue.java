/*
 * Runs news requests in FIFO order on a three-thread pool and returns results on the main thread.
 * enqueue adds a RequestTask to pendingTasks and scheduleNext moves it to runningTasks, where a
 * RequestRunnable serves LOAD_NORMAL requests from a parseable cache entry or else fetches
 * cacheKey, parses it through ProcessorRegistry and updates the cache. Each outcome posts a
 * Message to the main-looper Handler, which finishes the task, starts the next, then calls back
 * unless cancelled.
 */
package com.bralerix.news.data.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.data.cache.CacheEntry;
import com.bralerix.news.data.cache.CacheManager;
import com.bralerix.news.data.processor.ProcessorRegistry;
import com.bralerix.request.RequestManager;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class NewsRequestQueue {

    /**
     * Initialized on the first getInstance call, so the queue, its pool and cache are built lazily
     * and once.
     */
    private static class SingletonHolder {
        private static final NewsRequestQueue INSTANCE = new NewsRequestQueue();
    }

    /**
     * 等待请求队列
     */
    private LinkedList<RequestTask> pendingTasks = new LinkedList<>();
    /**
     * 执行中请求队列
     */
    private LinkedList<RequestTask> runningTasks = new LinkedList<>();
    /**
     * Kept apart from runningTasks.size(): cancel removes a running task from the list without
     * changing this count, which drops only when that task's result message is handled.
     */
    private int runningCount = 0;

    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private CacheManager cache = new CacheManager(AppHelper.getContext());
    private ProcessorRegistry processors = new ProcessorRegistry();
    private Handler handler;

    private NewsRequestQueue() {
        // Bound to the main looper, so the list updates and callbacks here run on the UI thread;
        // what 1 means success, 2 error.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                RequestTask task = (RequestTask) msg.obj;
                // Read before state becomes 3, since finishing overwrites the cancel mark.
                boolean canceled = task.state == 2;
                task.state = 3;
                // Done for every message, cancelled or not, so the slot frees and the next pending
                // task starts.
                finishTask(task);
                if (canceled) {
                    // 取消的任务不会进行回调
                    return;
                }
                switch (msg.what) {
                    case 1 : {
                        if (task.callback != null) {
                            task.callback.onSuccess(task.request, task.response);
                        }
                        break;
                    }
                    case 2 : {
                        if (task.callback != null) {
                            task.callback.onError(task.request, task.response);
                        }
                        break;
                    }
                }
            }
        };
    }

    public static NewsRequestQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void finishTask(RequestTask task) {
        runningCount--;
        runningTasks.remove(task);
        scheduleNext();
    }

    private void scheduleNext() {
        // Starts at most one task per call, once per enqueue and once per finish; a count of 3
        // still passes, so four tasks can be counted as running.
        if (pendingTasks.size() > 0 && runningCount <= 3) {
            RequestTask task = pendingTasks.removeFirst();
            if (task != null) {
                executor.execute(new RequestRunnable(task));
                task.state = 1;
                runningCount++;
                runningTasks.add(task);
            }
        }
    }

    /**
     * Looks up by the bare url, as run does, so params do not split cache entries.
     */
    public CacheEntry getCache(String url) {
        return cache.getCache(url);
    }

    public void cancel(final NewsRequest2 request) {
        // Posted so the lists change on the same thread as the Handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ListIterator<RequestTask> itPending = pendingTasks.listIterator();
                while (itPending.hasNext()) {
                    RequestTask itTask = itPending.next();
                    // Matches by cacheKey, so every pending copy with the same URL and params
                    // goes; those never run or call back.
                    if (itTask.request.equals(request)) {
                        // 从等待队列中移除这个请求
                        itPending.remove();
                    }
                }
                ListIterator<RequestTask> itRunning = runningTasks.listIterator();
                while (itRunning.hasNext()) {
                    RequestTask itTask = itRunning.next();
                    // A removed running task still posts its result; the Handler sees state 2,
                    // finishes it and skips the callback.
                    if (itTask.request.equals(request)) {
                        // 修改状态，告诉网络请求回调过来时，不要做处理
                        itTask.state = 2;
                        // 在执行队列中移除这个请求
                        itRunning.remove();
                    }
                }
            }
        });

    }

    /**
     * Runs on the caller's thread; the new task has state 0 and may be started at once by
     * scheduleNext.
     */
    public void enqueue(NewsRequest2 request, NewsCallback callback) {
        RequestTask task = new RequestTask(request, callback);
        pendingTasks.add(task);
        scheduleNext();
    }

    /**
     * Changes the lists on the caller's thread, not through the Handler as cancel does; running
     * tasks stay listed so their result messages still finish them.
     */
    public void cancelAll() {
        for (RequestTask task : pendingTasks) {
            // 修改状态，告诉网络请求回调过来时，不要做处理
            task.state = 2;
        }
        // 从等待队列中移除所有请求
        pendingTasks.clear();

        for (RequestTask task : runningTasks) {
            // 修改状态，告诉网络请求回调过来时，不要做处理
            task.state = 2;
        }
        // 在执行队列中不移除任何请求
    }

    public class RequestRunnable implements Runnable {

        private final RequestTask task;

        public RequestRunnable(RequestTask task) {
            this.task = task;
        }

        private void sendResult(int what) {
            Message msg = handler.obtainMessage(what);
            msg.obj = task;
            msg.sendToTarget();
        }

        @Override
        public void run() {
            // Cancelled before starting, it still reports error so the Handler can release its
            // slot; no callback follows.
            if (task.state == 2) {
                // 取消的任务不会继续执行
                sendResult(2);
                return;
            }
            // 先进行缓存读取，并解析数据
            CacheEntry cacheEntry = null;
            if (task.request.loadMode == NewsRequest2.LoadMode.LOAD_NORMAL) {
                // 只有普通模式才从缓存中获取，不然，都从网络中刷新
                cacheEntry = cache.getCache(task.request.url);
            }
            if (cacheEntry != null) {
                ResultData<NewsList> parseResult = processors.parseByUrl(task.request.url, cacheEntry.content);
                if (parseResult != null) {
                    // 缓存解析得到的结果不为null，这里返回缓存的数据
                    task.response.result = parseResult;
                    // Expired entries are still returned, flagged FROM_TIMEOUT_CACHE, and no
                    // network fetch follows.
                    if (cacheEntry.expired) {
                        task.response.from = NewsResponse.DataFrom.FROM_TIMEOUT_CACHE;
                    } else {
                        task.response.from = NewsResponse.DataFrom.FROM_USEFUL_CACHE;
                    }
                    sendResult(1);
                    return;
                } else {
                    // 得到的缓存命中数据，解析后发生错误
                    // 那么解析结果为null，这时请求网络刷新缓存数据
                    task.request.loadMode = NewsRequest2.LoadMode.LOAD_FORCE_UPDATE;
                }
            }
            // 执行网络请求
            Call call = RequestManager.getInstance().getHttpClient()
                    .newCall(new Request.Builder().url(task.request.cacheKey).build());
            // The URL fetched is cacheKey, the url with params appended; try-with-resources closes
            // the response.
            try (Response response = call.execute()) {
                // Success needs a 2xx status, a body and non-empty text that the URL's processor
                // can parse; anything else reports error.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    String content = response.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        ResultData<NewsList> parseResult = processors.parseByUrl(task.request.url, content);
                        if (parseResult != null) {
                            // 解析成功，则缓存，失败，则不进行缓存
                            cache.updateCache(task.request.url, content, task.request.loadMode);
                            task.response.result = parseResult;
                            task.response.from = NewsResponse.DataFrom.FROM_NETWORK;
                            // network -> parse -> cache(loadmode)
                            sendResult(1);
                            return;
                        }
                    }
                }
                // network error
                // network -> parse.null
                sendResult(2);
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions also report error, leaving response.result and from null.
                sendResult(2);
            }
        }
    }

    /**
     * Calls saveAll on the cache manager and nothing else.
     */
    public void clearCache() {
        cache.saveAll();
    }
}
