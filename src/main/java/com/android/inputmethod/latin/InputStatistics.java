package com.android.inputmethod.latin;

import android.os.SystemClock;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.analysis.InputAnalyzer;
import com.android.inputmethod.latin.analysis.InputRecorder;
import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;

/**
 * 输入统计
 */
public class InputStatistics {

    /**
     * The field is static and never reset here, so the first-text event is logged once per
     * process.
     */
    private static long firstTextTime = 0;

    public static void recordSuggestionOff() {
        InputAnalyzer.getInstance().recordSuggestionState(false);
    }

    public static void recordEvent(int code) {
        InputAnalyzer.getInstance().recordEvent(code, new String[0]);
        PerformanceAnalyzer.keyEventCount++;
    }

    public static void onKeyStroke(int label, int x, int y) {
        TraceLogger.logKeyStroke(AppHelper.getContext(), label, x, y);
        TraceLogger.countEvent(AppHelper.getContext(), "core_count_key_stroke");
        if (firstTextTime == 0) {
            firstTextTime = SystemClock.elapsedRealtime();
            final Analytics.Params params = Analytics.newParams();
            // getCreateTime is on the elapsedRealtime clock too.
            params.putParam("SessionTime", String.valueOf(firstTextTime - InputState.getInstance().getCreateTime()));
            params.putParam("n", String.valueOf(label));
            TraceLogger.logEvent(AppHelper.getContext(), "keyboard_text", "first_text_time", "item", params);
            EventLogger.getInstance().logEvent("keyboard_text_first_text_time", params.getBundle(), 2);
        }
    }

    public static void recordLatency(long startTime) {
        long latency = SystemClock.elapsedRealtime() - startTime;
        // The latency is narrowed to int milliseconds.
        PerformanceAnalyzer.getInstance().recordLatency(6, (int) latency);
    }

    public static void onSuggestionResult(WordComposer composer, SuggestedWords suggestedWords, int appliedIndex) {
        KeyboardPrefs setting = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // EMPTY is compared by reference. Not composing with prediction on and real suggestions
        // records a prediction. Composing records the applied index with the typed word. Anything
        // else records suggestions as on.
        if (!composer.isComposing() && setting.isNextWordPrediction()
                && suggestedWords != SuggestedWords.EMPTY) {
            InputAnalyzer.getInstance().recordPrediction();
        } else if (composer.isComposing()) {
            InputAnalyzer.getInstance().recordEvent(appliedIndex, composer.getTypedWord());
            PerformanceAnalyzer.composingSuggestionCount++;
        } else {
            InputAnalyzer.getInstance().recordSuggestionState(true);
        }
    }

    public static void recordWord(String word) {
        InputAnalyzer.getInstance().recordWord(word);
    }

    public static void recordInput(String type, String word, String pkgName) {
        InputRecorder.getInstance().recordInput(word, pkgName, type);
    }

    /**
     * One input event, begun at startTime (elapsedRealtime): its time counts for one character.
     */
    public static void recordTiming(boolean isComposing, int codePoint, long startTime) {
        PerformanceAnalyzer.getInstance().recordTiming(isComposing, 1, SystemClock.elapsedRealtime() - startTime);
    }

    public static void flush() {
        InputAnalyzer.getInstance().flush();
    }

    public static void recordExtra(String word, String units, String pkgName) {
        InputRecorder.getInstance().recordExtra(word, units, pkgName);
    }

    public static void resetStats() {
        InputRecorder.getInstance().reset();
    }
}
