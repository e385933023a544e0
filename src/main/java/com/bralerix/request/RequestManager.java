/*
 * Owns the HTTP stack. A lazily created singleton builds one OkHttpClient with timeouts,
 * HeaderInterceptor and a disk cache, plus Retrofit instances on it that share the LoganSquare
 * converter and a main-thread callback executor. init rebuilds the client and clears every stored
 * service, and each getter then creates its service lazily under the instance lock, so callers
 * should fetch a service after init rather than keep one across it. It also offers blocking
 * download helpers, cache eviction, a support-ticket call, identity strings for requests, and
 * ResponseCallback, which sorts Retrofit outcomes into separate handlers.
 */
package com.bralerix.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.datacollect.config.CollectConfig;
import com.bralerix.model.Empty;
import com.bralerix.update.UpdateApi;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.qisiemoji.inputmethod.AppConfig2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.DiskLruCache;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The one place that talks to the app's servers: an OkHttp client with the
 * {@link HeaderInterceptor} and an HTTP cache, and Retrofit services on it whose callbacks run
 * on the main thread.
 * The hosts are those of the code, or the ones {@link Servers} names.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";

    private static final String API_URL = "https://t0.api.newsfeed.example/v1/";
    private static final String GIPHY_URL = "https://api.giphy.example/";
    private static final String SUPPORT_URL = "https://support.example/";
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes for the HTTP disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Created on the first getInstance and kept from then on; init may run on it any number of
     * times.
     */
    private static RequestManager instance;

    /**
     * Retrofit posts each callback through this executor, so onResponse and onFailure of every
     * service built here run on the main looper rather than on the network thread.
     */
    private final Executor mainExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * The application context, so the singleton holds no activity. It may stay null, and then the
     * client gets no cache.
     */
    private Context context;
    /**
     * Kept across init calls so only one Cache object ever owns the directory; the GIF client uses
     * this same object.
     */
    private Cache cache;
    private OkHttpClient httpClient;
    /**
     * This field and the ones after it are built lazily by their getters and reset to null by
     * init, so they are rebuilt on the new client and servers.
     */
    private OkHttpClient giphyClient;
    private Retrofit retrofit;
    private Retrofit giphyRetrofit;
    private Retrofit supportRetrofit;
    private ContentApi contentApi;
    private OfflineResourceApi offlineApi;
    private StrategyApi strategyApi;
    private GiphyApi giphyApi;
    private UpdateApi updateApi;
    private SupportTicketApi supportApi;

    /**
     * Synchronized so two threads asking at the same time cannot create two instances.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Builds the client and the services again, for the given context and the servers the
     * setting names now. Calls already made keep the old client.
     */
    public synchronized void init(Context context) {
        // A null context is accepted: the settings are then not initialized and the client is
        // built without a cache.
        this.context = context == null ? null : context.getApplicationContext();
        if (this.context != null) {
            CollectConfig.Settings.init(this.context);
        }
        // 15 s to connect and 20 s per read. HeaderInterceptor adds the app's headers to every
        // call made with httpClient.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor(this.context));
        if (this.context != null) {
            // One Cache a directory: a second one on the same files would spoil them.
            File dir = new File(this.context.getCacheDir(), "http");
            // Reuses the existing Cache when the directory is unchanged, which is the case on a
            // repeated init with the same app.
            if (cache == null || !cache.directory().equals(dir)) {
                cache = new Cache(dir, CACHE_SIZE);
            }
            builder.cache(cache);
        }
        httpClient = builder.build();
        giphyClient = null;
        // Only the main Retrofit is built here. Its base URL goes through Servers.url, so a
        // configured server replaces scheme, host and port.
        retrofit = build(Servers.url(API_URL), httpClient);
        // Clearing these forces each getter to create its service again from the new client; a
        // caller still holding an older service keeps the old client.
        giphyRetrofit = null;
        supportRetrofit = null;
        contentApi = null;
        offlineApi = null;
        strategyApi = null;
        giphyApi = null;
        updateApi = null;
        supportApi = null;
    }

    /**
     * Every Retrofit here uses the LoganSquare converter and the main-thread executor; only the
     * base URL and the client differ.
     */
    private Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new LoganSquareConverterFactory())
                .callbackExecutor(mainExecutor)
                .build();
    }

    /**
     * Starts things up for callers that never ran init. It uses the context last given, or null
     * when none was, and in that case the client has no cache.
     */
    private synchronized Retrofit retrofit() {
        if (retrofit == null) {
            init(context);
        }
        return retrofit;
    }

    /**
     * Created once per init and reused. It is synchronized so concurrent first calls share one
     * service object.
     */
    public synchronized ContentApi getDefaultApi() {
        if (contentApi == null) {
            contentApi = retrofit().create(ContentApi.class);
        }
        return contentApi;
    }

    /**
     * getApi and getAppService return the same instance as getDefaultApi.
     */
    public ContentApi getApi() {
        return getDefaultApi();
    }

    public ContentApi getAppService() {
        return getDefaultApi();
    }

    /**
     * The resource service of OEM builds.
     */
    public synchronized OfflineResourceApi getOemApi() {
        if (offlineApi == null) {
            offlineApi = retrofit().create(OfflineResourceApi.class);
        }
        return offlineApi;
    }

    /**
     * getSecondaryApi and getStyleService return the same instance as getOemApi.
     */
    public OfflineResourceApi getSecondaryApi() {
        return getOemApi();
    }

    public OfflineResourceApi getStyleService() {
        return getOemApi();
    }

    public synchronized StrategyApi getTrackingApi() {
        if (strategyApi == null) {
            strategyApi = retrofit().create(StrategyApi.class);
        }
        return strategyApi;
    }

    public synchronized UpdateApi getUpdateApi() {
        if (updateApi == null) {
            updateApi = retrofit().create(UpdateApi.class);
        }
        return updateApi;
    }

    public synchronized GiphyApi getGiphyApi() {
        if (giphyApi == null) {
            // The GIF Retrofit has its own base URL and a client without the app's headers; both
            // last until the next init.
            if (giphyRetrofit == null) {
                giphyRetrofit = build(Servers.url(GIPHY_URL), createGiphyClient());
            }
            giphyApi = giphyRetrofit.create(GiphyApi.class);
        }
        return giphyApi;
    }

    public synchronized OkHttpClient getHttpClient() {
        // Called for its side effect: it builds the client if init has not run yet.
        retrofit();
        return httpClient;
    }

    /**
     * The client of the GIF search service: the app's headers are not sent there. It shares the
     * HTTP cache of the app's client.
     */
    public synchronized OkHttpClient createGiphyClient() {
        if (giphyClient == null) {
            // The app client is read only for its cache, so both clients write to one Cache object
            // instead of opening the directory twice.
            OkHttpClient client = getHttpClient();
            // Built from a fresh builder rather than client.newBuilder(), so it has no
            // HeaderInterceptor and a dispatcher of its own; cancelAll therefore does not stop GIF
            // calls.
            giphyClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cache(client.cache())
                    .build();
        }
        return giphyClient;
    }

    /**
     * Drops what the client's cache holds for the request's URL, e.g. an answer that came back
     * empty, so the next call asks the server again.
     */
    public static void removeCache(OkHttpClient client, Request request) {
        Cache cache = client == null ? null : client.cache();
        if (cache == null || request == null) {
            return;
        }
        // Matching uses the full URL string with its query, so /a?x=1 and /a?x=2 are separate
        // entries.
        String url = request.url().toString();
        try {
            Iterator<String> urls = cache.urls();
            while (urls.hasNext()) {
                if (url.equals(urls.next())) {
                    // Removing through the cache's URL iterator evicts that entry.
                    urls.remove();
                }
            }
        } catch (IOException e) {
            // An unreadable cache is only logged, and nothing is removed then.
            Log.w(TAG, e);
        }
    }

    /**
     * Stops every running and waiting call and empties the HTTP cache.
     */
    public void cancelAll() {
        OkHttpClient client = getHttpClient();
        // Cancelled calls then reach ResponseCallback with isCanceled true, and it reports nothing
        // for them.
        client.dispatcher().cancelAll();
        if (client.cache() != null) {
            try {
                // This clears the shared Cache object, so the GIF client's cached answers go too.
                client.cache().evictAll();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Fetches the request into the file at path, on the calling thread. Returns false when it
     * failed; the file is then deleted.
     */
    public boolean downloadFile(Request request, String path) {
        File file = new File(path);
        try {
            // execute blocks the calling thread, so this method must not run on the main thread.
            okhttp3.Response response = getHttpClient().newCall(request).execute();
            try {
                ResponseBody body = response.body();
                // A non-2xx answer or a missing body returns false without touching the file.
                if (!response.isSuccessful() || body == null) {
                    return false;
                }
                // Okio.sink creates or truncates the file, and writeAll streams the whole body
                // into it.
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    sink.writeAll(body.source());
                } finally {
                    sink.close();
                }
                return true;
            } finally {
                // Closing the response releases the connection on every path, including the early
                // false.
                response.close();
            }
        } catch (IOException e) {
            Log.w(TAG, e);
            // A failure during the transfer may have written part of the file; deleting it means
            // such a failure leaves no partial file behind.
            file.delete();
            return false;
        }
    }

    /**
     * Fetches the request into the entry key of the disk cache, on the calling thread.
     */
    public void writeToCache(Request request, DiskLruCache cache, String key) throws IOException {
        okhttp3.Response response = getHttpClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // Unlike downloadFile, a failed answer is thrown to the caller, with the status
                // code and URL in the message.
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            DiskLruCache.Editor editor = cache.edit(key);
            // DiskLruCache gives null while the key is already being edited. The body is then
            // dropped and the method returns normally.
            if (editor == null) {
                return;
            }
            // Index 0 is the entry's first value, so the cache must be opened with at least one
            // value per entry.
            BufferedSink sink = Okio.buffer(editor.newSink(0));
            try {
                try {
                    sink.writeAll(body.source());
                } finally {
                    sink.close();
                }
            } catch (IOException e) {
                // abort discards the partial value so readers never see a half-written entry, and
                // the error is then rethrown.
                editor.abort();
                throw e;
            }
            // commit publishes the entry only after the whole body has been written.
            editor.commit();
        } finally {
            response.close();
        }
    }

    /**
     * A support ticket from the feedback screen.
     */
    public Call<Empty> submitTicket(String subject, String name, String email, String message, String tags) throws JSONException {
        // Builds
        // {"ticket":{"subject":…,"comment":{"body":…},"requester":{"name":…,"email":…},"tags":[tags]}},
        // where the tags string becomes a one-element array.
        JSONObject requester = new JSONObject();
        requester.put("name", name);
        requester.put("email", email);
        JSONObject comment = new JSONObject();
        comment.put("body", message);
        JSONObject ticket = new JSONObject();
        ticket.put("subject", subject);
        ticket.put("comment", comment);
        ticket.put("requester", requester);
        ticket.put("tags", new JSONArray().put(tags));
        JSONObject json = new JSONObject();
        json.put("ticket", ticket);
        // Only the lazy creation of the service is locked; the JSON above is built outside the
        // lock.
        synchronized (this) {
            if (supportApi == null) {
                if (supportRetrofit == null) {
                    // This Retrofit reuses the app client, so ticket calls carry the app's headers
                    // and use the shared cache.
                    supportRetrofit = build(Servers.url(SUPPORT_URL), getHttpClient());
                }
                supportApi = supportRetrofit.create(SupportTicketApi.class);
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        return supportApi.createSupportTicket(null, body);
    }

    /**
     * The is_offline value of the GIF and sticker requests.
     */
    public static int getFlag() {
        return AppConfig2.isOffline ? 1 : 0;
    }

    /**
     * The MD5 of the app's signing certificate, as hex; empty when it cannot be read.
     */
    public static String getSign(Context context) {
        try {
            // Only the first signature is hashed, and a missing or empty signature list gives an
            // empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0–255, and %02x pads to two digits.
                // For example, byte -1 gives ff and byte 10 gives 0a, so the 16-byte digest yields
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, a missing package included, is logged and gives an empty string.
            Log.w(TAG, e);
            return "";
        }
    }

    /**
     * "package/versionName (Android release; model)".
     */
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            // If the lookup fails, version stays empty and the result reads package/ followed by
            // the rest.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The answer of the server to a request that failed, from the JSON error body when there is
     * one; otherwise the HTTP status and message.
     */
    public static class Error {
        /**
         * Starts as the HTTP status and reason phrase, and a JSON error body may overwrite either.
         */
        public int errorCode;
        public String errorMsg;

        static Error from(Response<?> response) {
            Error error = new Error();
            error.errorCode = response.code();
            error.errorMsg = response.message();
            ResponseBody body = response.errorBody();
            if (body == null) {
                return error;
            }
            try {
                JsonParser parser = LoganSquare.JSON_FACTORY.createParser(body.byteStream());
                // Only a top-level JSON object is read; any other body leaves the HTTP values.
                if (parser.nextToken() == JsonToken.START_OBJECT) {
                    // The loop stops at END_OBJECT. For each field name, the next token moves onto
                    // that field's value.
                    while (parser.nextToken() == JsonToken.FIELD_NAME) {
                        String name = parser.getCurrentName();
                        JsonToken value = parser.nextToken();
                        // Only an integer errorCode and a string errorMsg are taken. For example,
                        // a 404 with {"errorCode":1002,"errorMsg":"gone"} ends with errorCode 1002
                        // in place of 404, and errorMsg "gone".
                        if ("errorCode".equals(name) && value == JsonToken.VALUE_NUMBER_INT) {
                            error.errorCode = parser.getIntValue();
                        } else if ("errorMsg".equals(name) && value == JsonToken.VALUE_STRING) {
                            error.errorMsg = parser.getText();
                        } else {
                            // skipChildren jumps past a nested object or array so the loop lands
                            // on the next field name; on a scalar value it does nothing.
                            parser.skipChildren();
                        }
                    }
                }
                parser.close();
            } catch (IOException e) {
                // Not JSON: the HTTP status stands.
            } finally {
                // The error body is closed whether or not it parsed.
                body.close();
            }
            return error;
        }
    }

    /**
     * A Retrofit callback that sorts the outcome: onSuccess for a 2xx with a body; else one of
     * onUnauthorized (401), onClientError (other 4xx), onServerError (5xx), onNetworkError (no
     * connection) or onError, followed by onComplete. A cancelled call reports nothing. Retrofit
     * calls it on the main thread.
     */
    public abstract static class ResponseCallback<T> implements Callback<T> {

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A cancelled call ends without any handler, not even onComplete.
            if (call.isCanceled()) {
                return;
            }
            int code = response.code();
            // isSuccessful means 200–299. A 2xx whose body is null, such as a 204, goes to onError
            // instead.
            if (response.isSuccessful()) {
                T body = response.body();
                if (body != null) {
                    onSuccess(response, body);
                    // This return skips onComplete, which only follows outcomes that did not
                    // succeed.
                    return;
                }
                onError(new IOException("HTTP " + code + " without a body"));
            } else if (code == 401) {
                // 401 is checked before the general 4xx range so it reaches its own handler.
                onUnauthorized(response);
            } else if (code >= 400 && code < 500) {
                Error error = Error.from(response);
                // Passes the server's errorMsg, or the HTTP reason phrase when that is empty.
                onClientError(response, error, TextUtils.isEmpty(error.errorMsg) ? response.message() : error.errorMsg);
            } else if (code >= 500) {
                onServerError(response, response.message());
            } else {
                // Codes below 200 and 300–399 land here; for example, a 304 becomes an onError.
                onError(new IOException("HTTP " + code + " " + response.message()));
            }
            onComplete();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }
            // Retrofit also reports converter failures through onFailure. LoganSquare's parse
            // errors are IOExceptions, so malformed JSON reaches onNetworkError just as a lost
            // connection does.
            if (t instanceof IOException) {
                onNetworkError((IOException) t);
            } else {
                onError(t);
            }
            onComplete();
        }

        public abstract void onSuccess(Response<T> httpResponse, T result);

        /**
         * The default handlers only log, so a subclass overrides those it needs to react to.
         */
        public void onClientError(Response<T> httpResponse, Error error, String message) {
            log("client error " + httpResponse.code() + " " + message);
        }

        public void onServerError(Response<T> httpResponse, String message) {
            log("server error " + httpResponse.code() + " " + message);
        }

        public void onUnauthorized(Response<T> httpResponse) {
            log("unauthorized " + httpResponse.raw().request().url());
        }

        public void onNetworkError(IOException e) {
            log("network error " + e);
        }

        public void onError(Throwable t) {
            log("error " + t);
        }

        /**
         * After a call that did not succeed.
         */
        public void onComplete() {
        }

        private static void log(String message) {
            // Logs only when the tag is enabled at VERBOSE.
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, message);
            }
        }
    }
}
