package com.bralerix.keyboardtheme;

import android.content.Context;
import android.os.Bundle;

import com.bralerix.manager.EventLogger;

/**
 * Reports the theme downloads that the store pages start.
 */
public class ThemeAnalytics {

    /**
     * source is the page the download came from ("detail", "designer", "category").
     */
    public static void reportDownload(Context context, String source, String key, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putString("key", key);
        bundle.putString("name", name);
        EventLogger.getInstance().logEvent("theme_download", bundle, 2);
    }
}
