package com.android.inputmethod.latin.helper;

import com.qisiemoji.inputmethod.AppConfig2;

/**
 * The state of the in-app news: whether the build offers it (news pushes, the hot-word tab), and
 * whether its featured news has been loaded ahead by {@link LatinPushTask} in this process.
 */
public class LatinUtils {
    private static volatile boolean newsLoaded;

    public static boolean isEnabled() {
        return AppConfig2.newsEntryEnabled;
    }

    public static boolean isHotWordEnabled() {
        return isEnabled();
    }

    public static boolean isReady() {
        return isEnabled() && newsLoaded;
    }

    static void setNewsLoaded(boolean loaded) {
        newsLoaded = loaded;
    }
}
