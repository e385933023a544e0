/*
 * A Glide ModelLoader that turns each GlideUrl into one synchronous call on the OkHttpClient it
 * was given. The Factory builds loaders that share that client. Each fetcher copies the URL's
 * headers into the request, returns the response body's byte stream, closes the stream and the
 * body in cleanup, and cancels the running call when Glide cancels the load.
 */
package com.bralerix.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Lets Glide fetch GlideUrls through a given OkHttpClient, so its interceptors (progress, headers)
 * see every image request.
 */
public class OkHttpStreamLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpStreamLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Each load gets its own fetcher, so the call, body and stream of one load are never
        // shared with another.
        return new OkHttpStreamFetcher(client, model);
    }

    /**
     * Registered with Glide.register(GlideUrl.class, InputStream.class, factory).
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpStreamLoader(client);
        }

        @Override
        public void teardown() {
            // The client is shared with its owner, which keeps it alive.
        }
    }

    /**
     * One request; the stream is the response body, closed in cleanup. A response other than 2xx
     * fails the load.
     */
    private static class OkHttpStreamFetcher implements DataFetcher<InputStream> {
        private final OkHttpClient client;
        private final GlideUrl url;
        /**
         * volatile because cancel can run on another thread than loadData, which sets the call.
         */
        private volatile Call call;
        private ResponseBody body;
        private InputStream stream;

        OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            call = client.newCall(builder.build());
            // execute blocks the loading thread; if cancel runs meanwhile, OkHttp makes this throw
            // an IOException.
            Response response = call.execute();
            // The body is kept before the status check, so cleanup still closes it when the load
            // throws.
            body = response.body();
            // A 404 reply, for example, fails with "Request failed with code: 404".
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Request failed with code: " + response.code());
            }
            stream = body.byteStream();
            return stream;
        }

        @Override
        public void cleanup() {
            // The stream is closed first, then the body; a failure to close the stream does not
            // stop the body from being closed.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // Nothing left to release.
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public String getId() {
            // Glide's cache key of the URL identifies the data, so equal URLs share cache entries.
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            // A local copy makes the null check and the cancel act on the same call, even if
            // loadData replaces the field in between.
            Call local = call;
            if (local != null) {
                local.cancel();
            }
        }
    }
}
