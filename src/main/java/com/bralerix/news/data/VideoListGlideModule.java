/*
 * Sets Glide up to download through a shared OkHttp client and keeps its disk cache in the
 * external cache directory, capped at 250 MB. The client's network interceptor wraps every
 * response body, so each read reports cumulative bytes to a ProgressDispatcher. The dispatcher
 * looks up a callback by the request URL string, thins updates by the callback's granularity, and
 * posts them to the main thread. Callers register a callback under the URL string before loading.
 * The registration is dropped once the bytes read reach the reported total, or when the caller
 * unregisters. The client, loader and listener maps are static, so every instance of the module
 * shares them.
 */
package com.bralerix.news.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.bralerix.glide.OkHttpStreamLoader;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class VideoListGlideModule implements GlideModule {

    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes.
     */
    private static final int EXTERNAL_DISK_CACHE_SIZE = 250 * 1024 * 1024;

    /**
     * Built once when the class loads; Glide's loader and getOkHttpLoaderFactory both use this
     * same client.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(createProgressInterceptor(new ProgressDispatcher()))
            .build();
    private static OkHttpStreamLoader okHttpLoaderFactory = new OkHttpStreamLoader(httpClient);

    public static OkHttpStreamLoader getOkHttpLoaderFactory() {
        return okHttpLoaderFactory;
    }

    /**
     * Swaps in a counting body but leaves the response's status and headers unchanged.
     */
    private static Interceptor createProgressInterceptor(final ProgressListener listener) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                return response.newBuilder()
                        .body(new ProgressResponseBody(request.url(), response.body(), listener))
                        .build();
            }
        };
    }

    /**
     * Granularity is a step in percent, and 0 asks for every read. onProgress is always delivered
     * on the main thread.
     */
    public interface ProgressCallback {
        void onProgress(long bytesRead, long totalBytes);

        float getGranularity();
    }

    public static void unregisterProgressListener(String tag) {
        ProgressDispatcher.removeListener(tag);
    }

    /**
     * The tag must equal HttpUrl.toString() of the request, or onProgress finds no callback for
     * it.
     */
    public static void registerProgressListener(String tag, ProgressCallback callback) {
        ProgressDispatcher.addListener(tag, callback);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        //将自行设置的httpClient注入glide

        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpStreamLoader.Factory(httpClient));
    }

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        //这里的R.id.glide_loader是标识可以被任何类型赋予的自定义视图id，保证不会重复
        ViewTarget.setTagId(R.id.glide_loader);
        // The directory is fetched through a getter, so the context is queried only when Glide
        // opens the cache.
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return context.getExternalCacheDir();
            }
        }, EXTERNAL_DISK_CACHE_SIZE));
    }

    private static class ProgressDispatcher implements ProgressListener {

        /**
         * Static and synchronized, because network threads read these maps while registration and
         * removal can come from other threads.
         */
        private static final Map<String, ProgressCallback> listeners =
                Collections.synchronizedMap(new HashMap<String, ProgressCallback>());
        private static final Map<String, Long> lastPercent =
                Collections.synchronizedMap(new HashMap<String, Long>());
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        ProgressDispatcher() {
        }

        static void removeListener(String tag) {
            listeners.remove(tag);
            lastPercent.remove(tag);
        }

        static void addListener(String tag, ProgressCallback callback) {
            listeners.put(tag, callback);
        }

        /**
         * Reports are always allowed for granularity 0, the first read at 0 bytes, and the exact
         * end. Otherwise progress is bucketed as percent divided by granularity. For example, with
         * a total of 1000 and granularity 5: 120 bytes gives bucket 2, 140 bytes is still 2 and is
         * suppressed, and 150 bytes gives 3 and is reported.
         */
        private boolean shouldNotify(String tag, long progress, long total, float granularity) {
            if (granularity == 0 || progress == 0 || total == progress) {
                return true;
            }
            float percent = 100f * progress / total;
            long currentProgressPercent = (long) (percent / granularity);

            Long lastPercentAccepted = lastPercent.get(tag);
            if (lastPercentAccepted == null
                    || currentProgressPercent != lastPercentAccepted) {
                lastPercent.put(tag, currentProgressPercent);
                return true;
            }
            return false;
        }

        @Override
        public void onProgress(HttpUrl url, long bytesRead, long totalBytes) {
            String tag = url.toString();
            final ProgressCallback callback = listeners.get(tag);

            if (callback == null) {
                return;
            }

            if (totalBytes <= bytesRead) {
                removeListener(tag);
            }
            if (shouldNotify(tag, bytesRead, totalBytes, callback.getGranularity())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(bytesRead, totalBytes);
                    }
                });
            }

        }

    }

    /**
     * Passes the original body's type and length through unchanged, and counts bytes only as the
     * caller reads them.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final HttpUrl url;
        private final ResponseBody originalBody;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody originalBody, ProgressListener listener) {
            this.url = url;
            this.originalBody = originalBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return originalBody.contentType();
        }

        @Override
        public long contentLength() {
            return originalBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and reused, so repeated source() calls share a single buffer and a
            // single running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(originalBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {

            return new ForwardingSource(source) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Every read reports, including the end-of-stream read of -1. That read sets
                    // the total to the content length so listeners see completion.
                    long bytesRead = super.read(sink, byteCount);
                    long fullLength = originalBody.contentLength();
                    if (bytesRead == -1) {
                        // this source is exhausted
                        totalRead = fullLength;
                    } else {
                        totalRead += bytesRead;
                    }
                    listener.onProgress(url, totalRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }

    private interface ProgressListener {
        void onProgress(HttpUrl url, long bytesRead, long totalBytes);
    }
}
