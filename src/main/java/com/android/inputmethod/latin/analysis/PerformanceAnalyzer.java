/*
 * Per-kind timings build up in a shared map under the instance lock and go out only when
 * recordFinishInputView runs: first one input_session event, then one event per kind. The session
 * counters (frames, the two public static counts and the start time) are reset by startSession,
 * which beginInputViewCreate, beginStartInputView and the end of recordFinishInputView call. An
 * emoji or menu opening is timed from its mark call to the next recordFrame. Startup and memory
 * events are logged at once and never added to the map.
 */
package com.android.inputmethod.latin.analysis;

import android.os.SystemClock;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects timings of the app and the keyboard (count, total and worst per kind) and reports them
 * through TraceLogger: the start of the app at once, the rest when an input view finishes, with
 * the keys, composing suggestions and frames of that input session.
 */
public class PerformanceAnalyzer {
    private static final PerformanceAnalyzer INSTANCE = new PerformanceAnalyzer();

    /** Key events and composing suggestions of the current input session; callers count them. */
    public static int keyEventCount = 0;
    public static int composingSuggestionCount = 0;

    /** Per kind: count, total and worst milliseconds. */
    private final Map<String, long[]> timings = new LinkedHashMap<>();
    /**
     * Frames drawn since the last startSession; read and reset only under the instance lock.
     */
    private int frameCount = 0;
    /**
     * Stays 0 until the first startSession; the session length is then reported as 0 rather than
     * measured from boot.
     */
    private long sessionStart = 0L;
    /**
     * Kind of the panel opening waiting for its next frame, or null when none is waiting.
     */
    private String pendingOpen;
    private long openTime = 0L;

    public static PerformanceAnalyzer getInstance() {
        return INSTANCE;
    }

    public void recordStartupTime(long ms) {
        Analytics.Params params = Analytics.newParams().putParam("ms", String.valueOf(ms));
        TraceLogger.logEvent(AppHelper.getContext(), "performance", "app_startup", "event", params);
    }

    /**
     * type: 3 typing, 5 suggestion, 6 input handling.
     */
    public void recordLatency(int type, int ms) {
        // The kind key carries the type number, so type 5 adds to "latency_5" and each type keeps
        // its own count, total and worst.
        record("latency_" + type, ms);
    }

    /**
     * Records time per character: length 4 and timeDiff 200 record 50; length 0 records the whole
     * timeDiff, which also avoids dividing by zero.
     */
    public void recordTiming(boolean isComposing, int length, long timeDiff) {
        // Milliseconds per character of the word.
        record(isComposing ? "typing_composing" : "typing_committed", length > 0 ? timeDiff / length : timeDiff);
    }

    public void recordOnCreate(long ms) {
        record("ime_create", ms);
    }

    public void recordSuggestTime(long ms) {
        record("suggest", ms);
    }

    public void recordBatchSuggestTime(long ms) {
        record("batch_suggest", ms);
    }

    /**
     * Both begin calls restart the session, so whichever runs last sets the start time and clears
     * the counts.
     */
    public void beginInputViewCreate() {
        startSession();
    }

    public void recordInputViewCreate(int ms) {
        record("input_view_create", ms);
    }

    public void beginStartInputView() {
        startSession();
    }

    public void recordStartInputView(long ms) {
        record("start_input_view", ms);
    }

    /**
     * The next frame after this ends the opening of the emoji panel.
     */
    public synchronized void markEmojiOpen() {
        // A second mark before any frame replaces the first, so only the latest opening is timed.
        pendingOpen = "emoji_open";
        openTime = SystemClock.elapsedRealtime();
    }

    public synchronized void markMenuOpen() {
        pendingOpen = "menu_open";
        openTime = SystemClock.elapsedRealtime();
    }

    public void recordFrame() {
        String opened;
        long ms;
        synchronized (this) {
            // Every frame is counted, and clearing pendingOpen means only the first frame after a
            // mark yields an opening time.
            frameCount++;
            opened = pendingOpen;
            ms = SystemClock.elapsedRealtime() - openTime;
            pendingOpen = null;
        }
        // record takes the lock itself, so it runs after the block is left.
        if (opened != null) {
            record(opened, ms);
        }
    }

    public void onLowMemory(long totalMem, long availMem, long threshold) {
        reportMemory("low_memory", totalMem, availMem, threshold);
    }

    public void onMemoryRecovered(long totalMem, long availMem, long threshold) {
        reportMemory("memory_recovered", totalMem, availMem, threshold);
    }

    /**
     * Reports the input session that ends here and starts counting again.
     */
    public void recordFinishInputView() {
        Map<String, long[]> done;
        Analytics.Params session = Analytics.newParams()
                .putParam("keys", String.valueOf(keyEventCount))
                .putParam("composing_suggestions", String.valueOf(composingSuggestionCount));
        synchronized (this) {
            session.putParam("frames", String.valueOf(frameCount))
                    .putParam("ms", String.valueOf(sessionStart > 0 ? SystemClock.elapsedRealtime() - sessionStart : 0));
            // Copying and clearing inside the lock lets logging run without holding it; timings
            // recorded meanwhile count toward the next session.
            done = new LinkedHashMap<>(timings);
            timings.clear();
        }
        TraceLogger.logEvent(AppHelper.getContext(), "performance", "input_session", "event", session);
        for (Map.Entry<String, long[]> entry : done.entrySet()) {
            long[] t = entry.getValue();
            // The average uses integer division: count 3 and total 100 give 33. The count is never
            // 0, because record creates an entry and increments it in the same step.
            TraceLogger.logEvent(AppHelper.getContext(), "performance", entry.getKey(), "event", Analytics.newParams()
                    .putParam("count", String.valueOf(t[0]))
                    .putParam("avg", String.valueOf(t[1] / t[0]))
                    .putParam("max", String.valueOf(t[2])));
        }
        startSession();
    }

    private synchronized void startSession() {
        sessionStart = SystemClock.elapsedRealtime();
        frameCount = 0;
        keyEventCount = 0;
        composingSuggestionCount = 0;
    }

    /**
     * Each kind keeps {count, total, worst}: recording 40 and then 10 for "suggest" gives {2, 50,
     * 40}.
     */
    private synchronized void record(String kind, long ms) {
        long[] t = timings.get(kind);
        if (t == null) {
            t = new long[3];
            timings.put(kind, t);
        }
        t[0]++;
        t[1] += ms;
        t[2] = Math.max(t[2], ms);
    }

    private void reportMemory(String item, long totalMem, long availMem, long threshold) {
        TraceLogger.logEvent(AppHelper.getContext(), "performance", item, "event", Analytics.newParams()
                .putParam("total", String.valueOf(totalMem))
                .putParam("avail", String.valueOf(availMem))
                .putParam("threshold", String.valueOf(threshold)));
    }
}
