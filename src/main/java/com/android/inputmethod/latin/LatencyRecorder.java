package com.android.inputmethod.latin;

import android.os.SystemClock;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;

/**
 * 按键耗时
 *
 */
public class LatencyRecorder {

    /**
     * startTime must come from SystemClock.elapsedRealtime. The elapsed milliseconds are narrowed
     * to int.
     */
    public static void recordTypingLatency(final long startTime) {
        final long latency = SystemClock.elapsedRealtime() - startTime;
        PerformanceAnalyzer.getInstance().recordLatency(3, (int)latency);
    }

    public static void recordSuggestLatency(final long startTime) {
        final long latency = SystemClock.elapsedRealtime() - startTime;
        PerformanceAnalyzer.getInstance().recordLatency(5, (int)latency);
    }
}
