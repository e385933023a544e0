/*
 * Gathers one singleton's per-session typing counters and the kinds of input used (typed, voice,
 * emoji), and reports them as a "keyboard_input" analytics event. onStartInput drives the cycle: a
 * restart logs the session when it began on an empty field, and every start resets the counters.
 * The character count is taken from InputLogic's full editor text, so InputLogic must already be
 * set up when a session is logged.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import android.view.inputmethod.EditorInfo;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.stats.TraceLogger;

public class EfficiencyTracker {
    private static EfficiencyTracker instance = new EfficiencyTracker();
    public int shiftCount;
    public int languageCount;
    public int actionCount;
    public int settingCount;
    public int deleteCount;
    public int enterCount;
    public int arrowCount;
    public int emojiCount;
    public int symbolCount;
    private long startTime;
    private long endTime;
    private boolean startedEmpty;
    private int charCount;
    private int typeCount;
    private boolean usedVoice;
    private boolean usedTyped;
    private boolean usedEmoji;

    private EfficiencyTracker() {
        reset();
    }

    public static EfficiencyTracker getInstance() {
        return instance;
    }

    private boolean isMixture() {
        // True when at least two of the three input kinds were used.
        return (usedTyped && usedEmoji) || (usedEmoji && usedVoice) || (usedTyped && usedVoice);
    }

    private String getInputType() {
        // "emoji" or "voice" is returned only when that kind was the only one used; every other
        // case, including mixtures and no recorded use, reports "typed".
        if (usedEmoji && !usedTyped && !usedVoice) {
            return "emoji";
        } else if (!usedEmoji && !usedTyped && usedVoice) {
            return "voice";
        } else {
            return "typed";
        }
    }

    private void logEfficiency(String key) {
        // Measures the whole editor text: the text before the cursor, the selection and the text
        // after the cursor.
        charCount = InputLogic.getInstance().getCurrentTextDefault().length();
        // If we didn't get a valid string then just bail.
        if (charCount == 0) {
            // An empty field logs nothing and skips the reset here, although onStartInput resets
            // right after this call anyway.
            return;
        }
        endTime = System.currentTimeMillis();
        Analytics.Params params = Analytics.newParams();
        params.putParam("efficient_start", String.valueOf(startTime));
        params.putParam("efficient_end", String.valueOf(endTime));
        params.putParam("efficient_char_count", String.valueOf(charCount));
        params.putParam("efficient_types_count", String.valueOf(typeCount));
        params.putParam("efficient_delete_count", String.valueOf(deleteCount));
        params.putParam("efficient_setting_count", String.valueOf(settingCount));
        params.putParam("efficient_shift_count", String.valueOf(shiftCount));
        params.putParam("efficient_action_count", String.valueOf(actionCount));
        params.putParam("efficient_language_count", String.valueOf(languageCount));
        params.putParam("efficient_emoji_count", String.valueOf(emojiCount));
        params.putParam("efficient_enter_count", String.valueOf(enterCount));
        params.putParam("efficient_symbol_count", String.valueOf(symbolCount));
        params.putParam("efficient_arrow_count", String.valueOf(arrowCount));
        params.putParam("efficient_package_name", Analytics.sessionTag);
        params.putParam("efficient_is_mixture", String.valueOf(isMixture() ? 1 : 0));
        params.putParam("efficient_type", getInputType());
        TraceLogger.logEventWithParams(AppHelper.getContext(),
                "keyboard_input", key, "item", params);
        // Each logged session starts again from zero counters and startedEmpty set to true.
        reset();
    }

    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // A restart logs the session when startedEmpty holds. Counters are reset in both cases,
        // then a fresh start samples whether the field is empty.
        if (restarting && startedEmpty) {
            logEfficiency("keyboard_input_efficient");
        }

        reset();
        if (!restarting) {
            // The empty check uses the new field's EditorInfo, so the selection is read only if
            // that field opened with one.
            startedEmpty = InputLogic.getInstance().getCurrentText(attribute).isEmpty();
        }
    }

    public void setStartTime(long time) {
        // The first time since the last reset wins. For example, calls at 1000 and then 2000 keep
        // 1000.
        if (startTime == 0) {
            startTime = time;
        }
    }

    public void setEmojiUsed(boolean used) {
        usedEmoji = used;
    }

    public void incrementTypeCount() {
        typeCount++;
    }

    public void setVoiceUsed(boolean used) {
        usedVoice = used;
    }

    public void setTypedUsed(boolean used) {
        usedTyped = used;
    }

    private void reset() {
        startTime = endTime = 0;
        usedVoice = usedTyped = usedEmoji = false;
        // The default is true, so a restart with no fresh start sampled before it still logs.
        startedEmpty = true;
        charCount = typeCount = deleteCount = shiftCount = settingCount = 0;
        actionCount = languageCount = enterCount = emojiCount = symbolCount = arrowCount = 0;
    }
}
