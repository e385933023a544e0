package com.bralerix.inputmethod.keyboard.ui.entry;

/**
 * Microphone icon at the end of the suggestion strip; it starts voice input like the toolbar icon.
 */
public class VoiceSuggestionHandler extends VoiceHandler {
}
