/*
 * Keeps static counters for dynamic key-area corrections, shared by every caller in the process.
 * The expected order is recordCorrection, then finishRecording, then onCommit. recordCorrection
 * marks a correction as pending, remembers the corrected and original key labels, and appends a
 * timestamped entry to the log buffer. finishRecording turns a pending correction into an active
 * one and counts a success; if nothing is pending while a correction is still active, it counts a
 * miss. onCommit counts a wrong result when the committed key is the original rather than the
 * corrected one, and reset zeroes everything.
 */
package com.bralerix.inputmethod.keyboard;

import android.text.TextUtils;
import android.util.Log;

import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.AppConfig2;

public class DynamicKeyAreaUtil {
    // With default flags the build flag alone decides; otherwise refreshEnabled() does
    private static boolean enabled = (AppConfig2.USE_DEFAULT_FLAGS ? AppConfig2.DYNAMIC_KEY_ENABLED : false);
    private static boolean correctionActive;
    private static String correctKeyLabel;
    private static int correctionCount = 0;
    private static boolean correctionPending;
    private static int usageCount = 0;
    private static int successCount;
    private static int missCount;
    private static int wrongCount;
    private static String originKeyLabel;
    private static StringBuilder log = new StringBuilder();

    public static void refreshEnabled() {
        if(!AppConfig2.USE_DEFAULT_FLAGS) {
            LogService log = (LogService)ServiceManager.getService(ServiceCreator.SERVICE_LOG);
            // Enabled only when the build flag is on, the log service reports "dynamic_key" as
            // enabled, and the current language locale is exactly "en_US".
            enabled = (AppConfig2.DYNAMIC_KEY_ENABLED && log.isFeatureEnabled("dynamic_key") && "en_US".equals(LanguageManager.getInstance().getCurrentLanguage().getLocale()));
        }
    }

    public static void onCommit(Key pressingKey) {
        // Counts as wrong only when a correction is active and the committed label matches the
        // original label, not the corrected one. For example, with correct "a" and origin "s",
        // committing "s" adds one to wrongCount, while committing "a" or "d" does not.
        if(correctionActive && correctKeyLabel != null && !TextUtils.equals(correctKeyLabel, pressingKey.getLabel()) && TextUtils.equals(originKeyLabel, pressingKey.getLabel())){
            wrongCount++;
        }
        // The active correction is dropped on every commit, so each correction is judged against
        // at most one committed key.
        clearCorrection();
    }

    public static void recordCorrection(String correctKeyLabel, String originKeyLabel) {
        correctionPending = true;
        correctionCount++;
        DynamicKeyAreaUtil.correctKeyLabel = correctKeyLabel;
        DynamicKeyAreaUtil.originKeyLabel = originKeyLabel;
        // Each entry has the form "millis,correct,origin;" and entries pile up in the buffer until
        // resetAll clears it.
        log.append(String.valueOf(System.currentTimeMillis())).append(",").append(correctKeyLabel).append(",").append(originKeyLabel).append(";");
        if(LogUtils.isLoggable("DynamicKeyAreaUtil")) {
            Log.i("DynamicKeyAreaUtil", String.format("dynamicCorrectHappened, originKeyLabel: %s, correctKeyLabel: %s.", originKeyLabel, correctKeyLabel));
        }
    }



    public static boolean isEnabled() {
        return enabled;
    }

    public static void recordUsage() {
        usageCount++;
    }

    public static void finishRecording() {
        // A pending correction wins over an active one: a new correction replaces the old without
        // the old being counted as a miss.
        if(correctionPending) {
            successCount++;
            correctionActive = true;
        } else if(correctionActive) {
            missCount++;
            clearCorrection();
        }

        // Pending is cleared on every call, so the next cycle counts a success only if
        // recordCorrection runs again first.
        clearPending();
    }

    public static void clearPending() {
        correctionPending = false;
    }

    public static void clearCorrection() {
        correctionActive = false;
        correctKeyLabel = null;
        originKeyLabel = null;
    }

    public static void reset() {
        resetAll();
    }

    private static void resetAll() {
        correctionPending = false;
        correctionCount = 0;
        successCount = 0;
        missCount = 0;
        wrongCount = 0;
        log.delete(0, log.length());
        usageCount = 0;

        clearCorrection();
    }
}
