/*
 * Reports which of the top suggestions matches the word being composed. The list holds at most the
 * first three suggestions and is logged through TraceLogger with an index. The entry is recorded
 * in SuggestionStats when that index falls inside the list; otherwise the stats are cleared. A
 * single instance is created when the class loads.
 */
package com.android.inputmethod.latin.analysis;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.WordComposer;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.stats.TraceLogger;

import java.util.Vector;

/**
 * Reports which of the top suggestions matches the composed word, for statistics.
 */
public class SuggestionReporter {

    private static SuggestionReporter INSTANCE = new SuggestionReporter();

    private SuggestionReporter() {
    }

    /**
     * The pending word takes precedence over the typed word. For example, with suggestions "the",
     * "they", "then", "them" and typed "then", the list is the first three and the index is 2. The
     * loop does not stop at a match, so a duplicate entry leaves the last matching index.
     */
    private Pair<Integer, Vector<String>> buildSuggestionList(final WordComposer word, SuggestedWords suggestedWords) {
        String wordStr = null;
        if (word.isComposing()) {
            String pw = word.getPendingWord();
            String tw = word.getTypedWord();
            wordStr = pw == null ? tw : pw;
        }
        Vector<String> list = null;
        int which = -1;
        if (suggestedWords == null || suggestedWords.size() == 0) {
            list = new Vector<>();
        } else {
            int size = suggestedWords.size() > 3 ? 3 : suggestedWords.size();
            list = new Vector<>(size);
            for (int i = 0; i < size; ++i) {
                list.add(suggestedWords.getWord(i));
                if (TextUtils.equals(suggestedWords.getWord(i), wordStr)) {
                    which = i;
                }
            }
        }
        return new Pair<>(Integer.valueOf(which), list);
    }

    public static SuggestionReporter getInstance() {
        return INSTANCE;
    }

    private void reportSuggestion(int which, Vector<String> list, int option) {
        final SuggestionStats stats = SuggestionStats.getInstance();
        // An index outside the list, including -1, clears the stats. A match counts as useful at
        // index 1 for gesture input and at index 0 otherwise.
        if (list != null && list.size() > which && which >= 0) {
            final boolean usefull = InputLogic.getInstance().isGestureInput() ? which == 1 : which == 0;
            stats.record(option, list.get(which), usefull, true);
        } else {
            stats.clear();
        }
    }

    private void logSuggestions(int which, boolean batch, Vector<String> list, int option) {
        final Context context = AppHelper.getContext();
        TraceLogger.logTraceWithVector(context, which, batch, list, option);
    }

    /**
     * Only the built list is used here; the caller's index is logged and recorded in place of the
     * computed one.
     */
    public void reportComposerSuggestions(int which, boolean batch, WordComposer word, SuggestedWords suggestedWords, int option) {
        Pair<Integer, Vector<String>> temp = buildSuggestionList(word, suggestedWords);
        Vector<String> list = temp.second;
        logSuggestions(which, batch, list, option);
        reportSuggestion(which, list, option);
    }

    public void reportSuggestions(int which, boolean batch, Vector<String> list, int option) {
        logSuggestions(which, batch, list, option);
        reportSuggestion(which, list, option);
    }

    /**
     * The index is the one computed from the composed word.
     */
    public void reportSelectedSuggestions(boolean batch, WordComposer word, SuggestedWords suggestedWords, int option) {
        Pair<Integer, Vector<String>> temp = buildSuggestionList(word, suggestedWords);
        int which = temp.first.intValue();
        final Vector<String> list = temp.second;
        logSuggestions(which, batch, list, option);
        reportSuggestion(which, list, option);
    }
}
