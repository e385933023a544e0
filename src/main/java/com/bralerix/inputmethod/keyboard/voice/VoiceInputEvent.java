package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.sticker.BasePopup;
import com.bralerix.inputmethod.keyboard.sticker.EventArgs;
import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The voice input panel over the keyboard (posted to EventBus2): it listens in the keyboard's
 * language and commits the best result, then closes.
 */
public class VoiceInputEvent extends BasePopup implements RecognitionListener {
    private SpeechRecognizer recognizer;
    private TextView status;

    @Override
    protected int getLayoutId() {
        return R.layout.voice_input_popup;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        status = (TextView) findView(R.id.voice_status);
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    @Override
    public boolean isVisibleOnKeyboard() {
        return true;
    }

    /** Starts listening. */
    @Override
    public void setData(EventArgs args) {
        final Context context = rootView.getContext();
        status.setText(R.string.voice_listening);
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        final Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
        if (locale != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString().replace('_', '-'));
        }
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        recognizer.startListening(intent);
    }

    @Override
    protected void onHide(Bundle args) {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        super.onHide(args);
    }

    @Override
    public void onResults(Bundle results) {
        final ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) {
            status.setText(R.string.voice_not_recognized);
            return;
        }
        InputLogic.getInstance().commitText(texts.get(0));
        EventBus2.getInstance().hidePopup();
    }

    @Override
    public void onError(int error) {
        status.setText(R.string.voice_not_recognized);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
