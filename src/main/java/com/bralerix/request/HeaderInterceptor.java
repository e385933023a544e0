/*
 * Rewrites each request passing through the OkHttp client it is installed on, adding a sign query
 * parameter and identification headers before handing it down the chain. The sign is fetched
 * lazily and kept in a field, while the user agent, referrer and install time are read again for
 * every request. Failures from the rest of the chain reach the caller as IOException.
 */
package com.bralerix.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.datacollect.receiver.ReferrerReceiver;
import com.bralerix.util.LogUtils;
import com.bralerix.util.StringUtils;
import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private static final String TAG = LogUtils.makeTag("Request");

    private Context context;

    /**
     * Stays empty until RequestManager returns a non-empty value, so it is looked up again on each
     * request until then.
     */
    private String sign;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Without a context none of the values below can be read, so the request fails before any
        // network work.
        if (context == null) {
            throw new NullPointerException("Please call RequestManager.getInstance().init(context) first");
        }

        String referrer = ReferrerReceiver.getReferrer(context.getApplicationContext());

        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        HttpUrl.Builder httpBuilder = request.url().newBuilder();

        if (TextUtils.isEmpty(sign)) {
            sign = RequestManager.getSign(context.getApplicationContext());
        }
        if (!TextUtils.isEmpty(sign)) {
            httpBuilder.addQueryParameter("sign", sign);
        }

        String ua = RequestManager.getUserAgent(context.getApplicationContext());
        // header() replaces any existing value of the same name, so these headers override ones
        // set by the caller.
        requestBuilder.header("User-Agent", ua);

        // The referrer is forwarded only when its utm_source query value matches one of two
        // accepted values.
        if (isKikaReferrer(referrer)) {
            requestBuilder.header("Kika-Install-Referer", referrer);
        }

        // Kika custom header.
        if (!TextUtils.isEmpty(com.bralerix.datacollect.config.CollectConfig.Settings.getInstallTime())) {
            requestBuilder.header("Kika-Install-Time", com.bralerix.datacollect.config.CollectConfig.Settings.getInstallTime());
        }

        if (AppConfig2.isAlphaVersion) {
            requestBuilder.header("Kika-Alpha-Version", String.valueOf(AppConfig2.isAlphaVersion));
        }

        requestBuilder.header("Accept-Charset", "UTF-8");

        try {
            // Falls back to en_US if reading the default locale throws.
            requestBuilder.header("Accept-Language", Locale.getDefault().toString());
        } catch (Exception e1) {
            requestBuilder.header("Accept-Language", "en_US");
        }

        String model = Build.MODEL;
        if (!StringUtils.isValid(model)) {
            model = "Unknown";
        }
        requestBuilder.header("X-Model", model);

        // The URL is rebuilt last so that the sign parameter and all the header changes end up in
        // one request.
        Request newRequest = requestBuilder.url(httpBuilder.build()).build();

        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, String.format("%1$s\n%2$s", newRequest.toString(), newRequest.headers().toString()));
        }

        try {
            Response response = chain.proceed(newRequest);
            if (LogUtils.isLoggable(TAG)) {
                // The cache flag is true only when the response came from the cache with no
                // network response.
                Log.v(TAG, String.format("%1$s\n%2$s\ncache[%3$s]", response.toString(), response.headers().toString(), (response.cacheResponse() != null && response.networkResponse() == null)));
            }

            return response;
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    public boolean isKikaReferrer(String referrer) {
        return UrlUtils.hasQueryParameter(referrer, "utm_source", "kika_maui_app")
                || UrlUtils.hasQueryParameter(referrer, "utm_source", "starwithkeyboard");
    }
}
