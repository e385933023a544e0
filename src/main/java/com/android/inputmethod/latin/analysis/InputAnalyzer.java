package com.android.inputmethod.latin.analysis;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts what happens while typing (keys, picked suggestions, predictions, words, suggestion strip
 * on or off) and reports the counts through TraceLogger on flush, then starts counting again.
 */
public class InputAnalyzer {
    private static final InputAnalyzer INSTANCE = new InputAnalyzer();

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    private InputAnalyzer() {
    }

    public static InputAnalyzer getInstance() {
        return INSTANCE;
    }

    public synchronized void recordSuggestionState(boolean on) {
        count(on ? "suggestion_on" : "suggestion_off", 1);
    }

    /**
     * Without words the code is a key code; with the typed word it is the index of the suggestion
     * that was applied to it.
     */
    public synchronized void recordEvent(int code, String... words) {
        if (words == null || words.length == 0) {
            count(code < 0 ? "key_function" : "key_char", 1);
        } else {
            count("pick_" + code, 1);
        }
    }

    public synchronized void recordPrediction() {
        count("prediction", 1);
    }

    public synchronized void recordWord(String word) {
        if (word == null || word.isEmpty()) {
            return;
        }
        count("word", 1);
        count("word_chars", word.codePointCount(0, word.length()));
    }

    public void flush() {
        final Analytics.Params params = Analytics.newParams();
        synchronized (this) {
            if (counts.isEmpty()) {
                return;
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                params.putParam(entry.getKey(), String.valueOf(entry.getValue()));
            }
            counts.clear();
        }
        TraceLogger.logEvent(AppHelper.getContext(), "keyboard", "input_stats", "tech", params);
    }

    private void count(String key, int n) {
        final Integer old = counts.get(key);
        counts.put(key, old == null ? n : old + n);
    }
}
