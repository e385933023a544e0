/*
 * Holds static suggestion outcome counters plus per-key press and release tallies, keyed by
 * whatever currentKey holds when the increment runs.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import android.util.SparseIntArray;

public class SuggestionCounter {
    public static int commitCount = 0;
    public static int cancelCount = 0;
    public static int rejectCount = 0;
    public static int flushCount = 0;
    public static int currentKey = 0;

    private static SparseIntArray pressCounts = new SparseIntArray();
    private static SparseIntArray releaseCounts = new SparseIntArray();

    private static long sessionStart = 0L;

    public static void incrementPressCount() {
        // SparseIntArray.get returns 0 for a missing key, so the first press of a key stores 1.
        Integer count = pressCounts.get(currentKey);
        pressCounts.put(currentKey, count + 1);
    }

    public static void incrementReleaseCount() {
        Integer count = releaseCounts.get(currentKey);
        releaseCounts.put(currentKey, count + 1);
    }

    public static void reset() {
        pressCounts.clear();
        releaseCounts.clear();
        // currentKey keeps its value across reset.
        commitCount = cancelCount = rejectCount = 0;
        flushCount = 0;
    }
}
