/*
 * Turns the text before the cursor and the word being typed into a prediction context by running
 * an RnnPredictor. getNgramContext normalizes the text and returns the previous result when input
 * and suffix are unchanged. It also skips prediction while available memory is low.
 * buildNgramContext splits the text into words, keeps the last three, feeds them with the suffix
 * to the predictor and reads results into two 20-slot buffers. The cache and buffers are instance
 * state reused across calls, and getNgramContext is synchronized so concurrent callers don't
 * interleave on them.
 */
package com.android.inputmethod.latin;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.LogUtils;
import com.bralerix.analytics2.Analytics;

import java.util.regex.Pattern;

/**
 * Provider of NgramContext for prediction.
 */
public class NgramContextProvider {
    public static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]*[0-9]+.*[0-9]*\\w*");
    public static final Pattern WORD_PATTERN = Pattern.compile("^[A-Za-z][A-Za-z0-9'-]*");
    public static final Pattern PUNCTUATION_PATTERN = Pattern.compile("[~.?!,;&:\\-\\$]+");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    public static final Pattern SYMBOL_WORD_PATTERN = Pattern.compile("^.*[&#%@\\$]+([A-Za-z][A-Za-z0-9'-]+)$");
    public static final Pattern TRAILING_SPACES_PATTERN = Pattern.compile("^.*[^a-zA-Z] {2,40}$");
    /**
     * 75 * 1024 * 1024 = 78,643,200 bytes of available memory.
     */
    private static final long LOW_MEM_THRESHOLD = 75L * 1024 * 1024;

    /**
     * Static, so every provider shares one low-memory flag and one MemoryInfo that each check
     * refills.
     */
    private static boolean lowMemory;
    private static final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Only transitions are reported: the analyzer hears once when memory drops below the threshold
     * and once when it recovers, not on every call. The return value is true when there is enough
     * memory.
     */
    private static boolean updateLowMemoryState() {
        ActivityManager activityManager = (ActivityManager) AppHelper.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.availMem < LOW_MEM_THRESHOLD) {
            if (!lowMemory) {
                lowMemory = true;
                PerformanceAnalyzer.getInstance().onLowMemory(memoryInfo.totalMem, memoryInfo.availMem,
                        memoryInfo.threshold);
            }
        } else {
            if (lowMemory) {
                lowMemory = false;
                PerformanceAnalyzer.getInstance().onMemoryRecovered(memoryInfo.totalMem, memoryInfo.availMem,
                        memoryInfo.threshold);
            }
        }
        return !lowMemory;
    }

    /**
     * The cache key is the original input plus the suffix after null becomes ""; addSep and the
     * predictor are not part of it.
     */
    private String lastInput;
    private String lastSuffix;
    private NgramContext cachedContext;
    /**
     * 20 slots, matching the maxWords of 20 passed to feedContext.
     */
    private String[] wordBuffer = new String[20];
    private int[] frequencyBuffer = new int[20];

    private NgramContext buildNgramContext(RnnPredictor predictor, String input, String suffix, boolean addSep) {
        if (predictor == null) {
        	return NgramContext.EMPTY;
        }
        if (TextUtils.isEmpty(input) && TextUtils.isEmpty(suffix)) {
        	return NgramContext.EMPTY;
        }
        String[] words;
        if (TextUtils.isEmpty(input)) {
            words = new String[0];
        } else {
            words = WHITESPACE_PATTERN.split(input);
        }
        // longContext is the start index for feedContext. For "a b c d e" with addSep false there
        // are 5 words, so it is 1; the words shrink to c, d, e and feeding starts at d. With
        // addSep true, or three words or fewer, all kept words are fed.
        int longContext = addSep || words.length <= 3 ? 0 : 1;
        if (words.length > 3) {
            words = new String[] { words[words.length - 3], words[words.length - 2], words[words.length - 1] };
        }
        try {
            predictor.feedContext(words, longContext, suffix, addSep, 20);
            predictor.predict(wordBuffer, frequencyBuffer);
        } catch (RuntimeException e) {
            Analytics.Params params = new Analytics.Params();
            params.putParam("error_message", e.getMessage());
            TraceLogger.logEvent(AppHelper.getContext(), "keyboard", "rnn_native_crash", "tech", params);
            LogUtils.logException(e);
            return NgramContext.EMPTY;
        }
        return new NgramContext(wordBuffer, frequencyBuffer);
    }

    public synchronized NgramContext getNgramContext(RnnPredictor predictor, String input, String suffix, boolean addSep) {
        if (TextUtils.isEmpty(input)) {
            return NgramContext.EMPTY;
        }
        // A null suffix becomes "" so it compares equal to a cached "". A suffix over 30
        // characters gets no prediction and leaves the cache untouched.
        if ((suffix == null)) {
            suffix = "";
        } else if (suffix.length() > 30) {
            return NgramContext.EMPTY;
        }
        if ((TextUtils.equals(lastInput, input) && TextUtils.equals(lastSuffix, suffix))) {
            return cachedContext;
        }
        // Under low memory the result is empty and nothing is cached, so the next call checks
        // memory again.
        if (!updateLowMemoryState()) {
            return NgramContext.EMPTY;
        }
        // Each character outside ASCII letters, digits, whitespace and the listed punctuation
        // becomes its own "<unk>" word, e.g. "café" gives "caf <unk> ".
        String text  = input.replaceAll("[^\\sa-zA-Z0-9~.?!,;&:\\-\\$]", " <unk> ");
        // Only ASCII letters and digits of the partial word reach the predictor, e.g. "don't"
        // becomes "dont".
        String suffixRemoveSymbols = suffix.replaceAll("[^a-zA-Z0-9]+","");
        cachedContext = buildNgramContext(predictor, text, suffixRemoveSymbols , addSep);
        // The key is stored even when the result is empty after a predictor error, so the same
        // input won't be retried until it changes.
        lastInput = input;
        lastSuffix = suffix;
        return cachedContext;
    }
}
