package com.android.inputmethod.latin.analysis;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

/**
 * Counts a run of words that matched one of the top suggestions, and how many of them the first
 * suggestion already gave (useful). A word that matched none ends the run: it is reported through
 * TraceLogger and counting starts again.
 */
public class SuggestionStats {
    private static final SuggestionStats INSTANCE = new SuggestionStats();

    private int matched;
    private int useful;
    private int lastOption;
    private String lastWord;

    private SuggestionStats() {
    }

    public static SuggestionStats getInstance() {
        return INSTANCE;
    }

    /**
     * option: where the suggestions were taken (5 while composing, 6 when one was selected).
     * counted: false records the word without counting it.
     */
    public synchronized void record(int option, String word, boolean isUseful, boolean counted) {
        lastOption = option;
        lastWord = word;
        if (counted) {
            matched++;
            if (isUseful) {
                useful++;
            }
        }
    }

    public void clear() {
        final Analytics.Params params;
        synchronized (this) {
            if (matched == 0) {
                lastWord = null;
                return;
            }
            params = Analytics.newParams()
                    .putParam("matched", String.valueOf(matched))
                    .putParam("useful", String.valueOf(useful))
                    .putParam("option", String.valueOf(lastOption))
                    .putParam("last_length", String.valueOf(lastWord == null ? 0 : lastWord.length()));
            matched = 0;
            useful = 0;
            lastWord = null;
        }
        TraceLogger.logEvent(AppHelper.getContext(), "keyboard", "suggestion_run", "tech", params);
    }
}
