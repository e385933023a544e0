package com.bralerix.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class UrlUtils {

    // The browser the in-app pages open in; warmed up ahead of use.
    private static final String BROWSER_PACKAGE = "com.android.chrome";

    /**
     * True when the url's query has name set to value.
     */
    public static boolean hasQueryParameter(String url, String name, String value) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            return TextUtils.equals(Uri.parse(url).getQueryParameter(name), value);
        } catch (UnsupportedOperationException e) {
            // Not a hierarchical URI.
            return false;
        }
    }

    /**
     * Adds source=... to the url unless it names a source already.
     */
    public static String appendSource(String url, String source) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(source)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical() || uri.getQueryParameter("source") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("source", source).build().toString();
    }

    /**
     * Gives a bare host a scheme, then appends the source.
     */
    public static String fixUrl(String url, String source) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fixed = url.trim();
        if (Uri.parse(fixed).getScheme() == null) {
            fixed = "http://" + fixed;
        }
        return appendSource(fixed, source);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The upper-case country of the default locale; "" when the locale has none, never null.
     */
    public static String getCountryCode() {
        return getCountry().toUpperCase(Locale.US);
    }

    /**
     * The long text on screens at least 360dp wide, the short one on narrower screens.
     */
    public static String chooseString(Context context, int longResId, int shortResId) {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        return context.getString(widthDp >= 360 ? longResId : shortResId);
    }

    /**
     * Warms up the browser the menu's web pages open in.
     */
    public static void prefetch(Activity activity) {
        try {
            CustomTabsClient.connectAndInitialize(activity.getApplicationContext(), BROWSER_PACKAGE);
        } catch (RuntimeException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Hides the soft keyboard before the page sends or shows a message.
     */
    public static void prepare(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
