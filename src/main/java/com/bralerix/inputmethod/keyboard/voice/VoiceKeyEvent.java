package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.speech.SpeechRecognizer;

/**
 * The first voice input: the same listening as {@link VoiceInputEvent}, in a panel at its own
 * width, offered where the device has a speech recogniser.
 */
public class VoiceKeyEvent extends VoiceInputEvent {

    public static boolean isAvailable(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
