package com.android.inputmethod.latin.analysis;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

/**
 * Records the words put into other apps, one event each, numbered within the input session. The
 * word itself is not logged, only its length.
 */
public class InputRecorder {
    private static final InputRecorder INSTANCE = new InputRecorder();

    private int sequence = 0;

    private InputRecorder() {
    }

    public static InputRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * type: how the word was put in (typed, picked, corrected ...).
     */
    public void recordInput(String word, String pkg, String type) {
        log("input", type, word, Analytics.newParams().putParam("pkg", pkg));
    }

    /**
     * units: what the word is made of beyond its letters (emoji, digits ...).
     */
    public void recordExtra(String word, String units, String pkg) {
        log("extra", "item", word, Analytics.newParams().putParam("pkg", pkg).putParam("units", units));
    }

    /**
     * A new input session numbers its words from the start again.
     */
    public synchronized void reset() {
        sequence = 0;
    }

    private void log(String item, String type, String word, Analytics.Params params) {
        final int seq;
        synchronized (this) {
            seq = ++sequence;
        }
        params.putParam("seq", String.valueOf(seq))
                .putParam("length", String.valueOf(word == null ? 0 : word.length()));
        TraceLogger.logEvent(AppHelper.getContext(), "input_record", item, type, params);
    }
}
