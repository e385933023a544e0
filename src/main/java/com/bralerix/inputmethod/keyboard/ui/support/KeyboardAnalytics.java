/*
 * Each report method logs one event through TraceLogger with fixed names; extra values go as
 * strings, either in an Analytics.Params bundle or as a single key and value pair.
 */
package com.bralerix.inputmethod.keyboard.ui.support;

import android.content.Context;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;

/**
 * Keyboard usage events. The number of highlighted (auto-correct) suggestions is counted during a
 * session and reported, then cleared, with the next keyboard start.
 */
public class KeyboardAnalytics {
    /**
     * Static, so the count is shared across all callers and lasts until the process ends or a
     * start report clears it.
     */
    private static int highlightCount;

    public static void incrementHighlightCount() {
        highlightCount++;
    }

    public static void reportKeyboardStart(Context context) {
        Analytics.Params params = Analytics.newParams();
        params.putParam("highlight", Integer.toString(highlightCount));
        // Cleared right after reading, so a count of 3 is reported once and the next start reports
        // 0 unless more highlights come in.
        highlightCount = 0;
        TraceLogger.logEvent(context, "keyboard", "start", "event", params);
    }

    public static void reportKeyboardMenuShow(Context context) {
        TraceLogger.logEvent(context, "keyboard_menu", "show", "page");
    }

    public static void reportOpenPlatformIconClick(Context context, boolean redDot) {
        // The red dot flag goes out as the text "true" or "false".
        TraceLogger.logEvent(context, "keyboard_open_platform", "icon_click", "item", "red_dot", Boolean.toString(redDot));
    }

    public static void reportOpenPlatformIconShow(Context context, boolean redDot) {
        TraceLogger.logEvent(context, "keyboard_open_platform", "icon_show", "item", "red_dot", Boolean.toString(redDot));
    }

    public static void reportEditorInput(Context context, boolean restarting, boolean fullscreen) {
        Analytics.Params params = Analytics.newParams();
        params.putParam("restarting", Boolean.toString(restarting));
        params.putParam("fullscreen", Boolean.toString(fullscreen));
        TraceLogger.logEvent(context, "keyboard_input", "editor_start", "event", params);
    }
}
