/*
 * Counts how often the keyboard is shown and how long it stays up, and keeps both totals in
 * preferences so they build up across process restarts. onKeyboardShown marks the start time; the
 * next onKeyboardHidden adds one show and the elapsed time, saves both totals, and then tries a
 * report. A report goes out at most once per four hours and sets both totals back to zero. All
 * state is static.
 */
package com.android.inputmethod.latin.analysis;

import android.text.format.DateUtils;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.PrefUtils;

/**
 * 键盘弹出收回次数
 */

public class KeyboardShowStats {

    /**
     * -1 means the stored total has not been read yet, so the first counted hide loads the saved
     * value from preferences and adds to it.
     */
    private static int showCount = -1;
    private static long showDuration = -1L;

    private static long showStartTime;
    private static boolean isShowing;

    //上次报告时间
    private static long lastReportTime;

    public static void onKeyboardShown() {
        isShowing = true;
        showStartTime = System.currentTimeMillis();
    }

    public static void onKeyboardHidden() {
        if (isShowing) {
            if (showCount == -1) {
                showCount = PrefUtils.getInt(AppHelper.getContext(), "sp_keyboard_show_count", 0) + 1;
            } else {
                ++showCount;
            }

            saveShowCount();

            final long currentShowDuration = System.currentTimeMillis() - showStartTime;

            // A negative span, as when the wall clock is set back, adds nothing to the duration,
            // though the show is still counted.
            if (currentShowDuration >= 0) {
                if (showDuration == -1L) {
                    showDuration = PrefUtils.getLong(AppHelper.getContext(), "sp_keyboard_show_duration", 0L) + currentShowDuration;
                } else {
                    showDuration += currentShowDuration;
                }
                saveShowDuration();
            }

            isShowing = false;
        }

        //每4小时最多上报一次
        reportIfDue();

    }

    private static void saveShowCount() {
        PrefUtils.putInt(AppHelper.getContext(), "sp_keyboard_show_count", showCount);
    }

    private static void saveShowDuration() {
        PrefUtils.putLong(AppHelper.getContext(), "sp_keyboard_show_duration", showDuration);
    }

    private static void reportIfDue() {

        if (showCount <= 0) return;

        if (showDuration <= 0) return;

        long crrentTime = System.currentTimeMillis();
        // lastReportTime is kept only in memory, so the first check in a process reports at once;
        // abs() treats a clock set back the same as time moving forward.
        if (lastReportTime != 0 && Math.abs(crrentTime - lastReportTime) < DateUtils.HOUR_IN_MILLIS * 4) {
            return; // not due yet
        } else {
            lastReportTime = crrentTime;
        }

        Analytics.Params param = Analytics.newParams();
        param.putParam("show_time", String.valueOf(showCount));
        param.putParam("duration", String.valueOf(showDuration));

        TraceLogger.logEvent(AppHelper.getContext(), "keyboard", "show_duration", "show", param);

        // The totals restart from zero rather than -1, so the saved values are not read again, and
        // each report carries only what built up since the previous one.
        showCount = 0;
        showDuration = 0L;
        saveShowCount();
        saveShowDuration();
    }
}
