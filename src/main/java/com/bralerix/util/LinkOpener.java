package com.bralerix.util;

import android.content.Context;

/**
 * Opens a page in its own app (for example "fb://page/...") and falls back to its web address
 * when no app takes the app link.
 */
public class LinkOpener {

    public static boolean open(Context context, String appUri, String webUrl) {
        return AppLauncher.openBrowser(context, appUri) || AppLauncher.openBrowser(context, webUrl);
    }
}
