package com.bralerix.request;

import android.text.TextUtils;

import okhttp3.HttpUrl;

/**
 * Where the app's servers are. The hosts written in the code are used unless the system property
 * {@value #PROPERTY} names a base URL, e.g. http://127.0.0.1:40123/ for the local replacement
 * in stubs/server: then every server URL keeps its path and query and goes to that scheme, host
 * and port instead.
 */
public class Servers {
    public static final String PROPERTY = "bralerix.server";

    /**
     * The URL to use for a server URL written in the code.
     */
    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl base = HttpUrl.parse(server);
        HttpUrl code = HttpUrl.parse(url);
        if (base == null || code == null) {
            return url;
        }
        return code.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
