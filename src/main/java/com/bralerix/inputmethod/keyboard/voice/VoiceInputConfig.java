package com.bralerix.inputmethod.keyboard.voice;

import com.bralerix.application.AppHelper;
import com.bralerix.util.ExperimentUtils;

/**
 * Which voice input the keyboard uses, from the developer/experiment switches: the new voice
 * panel ("is_support_new_voice_ui") and a voice key of its own ("is_support_voice_key").
 */
public final class VoiceInputConfig {
    private VoiceInputConfig() {
    }

    public static boolean isNewVoice() {
        return ExperimentUtils.isFeatureEnabled(AppHelper.getContext(), "is_support_new_voice_ui", false);
    }

    public static boolean isSeparatorVoiceKey() {
        return ExperimentUtils.isFeatureEnabled(AppHelper.getContext(), "is_support_voice_key", false);
    }
}
