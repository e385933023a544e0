/*
 * Runs the input method under Robolectric to check voice input from the suggestion strip. The test
 * grants the microphone permission and registers one speech recognition service. It types into a
 * text field through the LatinIMETest helpers, then clicks the strip's microphone. It then checks
 * that the recognizer was asked for the current subtype's locale. Finally it feeds back a
 * recognition result and checks that the result replaced the word still being composed.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionWordView;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

/** The microphone of the suggestion strip listens in the keyboard's language and types what was said. */
@RunWith(RobolectricTestRunner.class)
public class SubtypeSwitcherTest {

    @Test
    public void voiceInputListensInTheKeyboardLanguageAndCommitsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application checks permissions against what the test grants, so RECORD_AUDIO
        // is granted before the keyboard is shown.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.speech";
        recognizer.serviceInfo.name = "com.example.speech.Recognizer";
        // The shadow package manager now answers a query for the RecognitionService interface with
        // this one ResolveInfo, so one recognition service is found.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        EditText field = LatinIMETest.field(InputType.TYPE_CLASS_TEXT);
        View input = LatinIMETest.showInWindow(field, LatinIMETest.bind(field).get());
        // "a " commits the first word together with its space, while "b" stays composing; the
        // final check expects the text to end in "a hello", so the spoken result takes the place
        // of "b".
        LatinIMETest.type("a ");
        LatinIMETest.type("b");
        // Runs the main-looper work posted by typing, so the strip is up to date before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        View mic = null;
        // Keeps the last child with the entry_image_button id; if none matches, mic stays null and
        // the loop below throws a NullPointerException.
        for (View view : LatinIMETest.children(LatinIMETest.find(input, FunctionWordView.class))) {
            mic = view.getId() == R.id.entry_image_button ? view : mic;
        }
        // The button itself may not carry the click listener, so this climbs through the parents
        // to the first view that has one.
        while (!mic.hasOnClickListeners()) {
            mic = (View) mic.getParent();
        }
        mic.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The recognizer most recently created, which here is the one the click started.
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Locale.toString gives a form like en_US, while the recognizer intent's language extra is
        // expected in the form en-US.
        assertEquals(SubtypeSwitcher.getInstance().getCurrentLocale().toString().replace('_', '-'),
                shadowOf(listening).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("hello")));
        // Delivers a single hypothesis, "hello", to the recognizer's listener; the idle that
        // follows runs the commit this triggers.
        shadowOf(listening).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(field.getText().toString(), field.getText().toString().endsWith("a hello"));
    }
}
