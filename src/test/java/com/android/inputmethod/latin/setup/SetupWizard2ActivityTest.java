/*
 * Walks SetupWizard2Activity through its steps under Robolectric. The wizard derives its page from
 * whether this keyboard is enabled, through the input method manager's enabled list and
 * Settings.Secure ENABLED_INPUT_METHODS, and whether it is selected, through DEFAULT_INPUT_METHOD.
 * It shows "Step 1", "Step 2" or the done page accordingly. A single button, setup_step1, leads
 * from each step to the system input settings, then to ChooseKeyboardActivity, then to
 * NavigationActivity. Settings are changed while the activity is paused and checked after it
 * resumes, as when the user leaves for a system screen and comes back.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.ui.ChooseKeyboardActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

/** The full-screen setup: turn the keyboard on, pick it, then go on to the app. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizard2ActivityTest {

    @Test
    public void stepsFollowTheKeyboardBeingEnabledAndPicked() {
        Application app = RuntimeEnvironment.getApplication();
        // The Secure settings identify an input method as package/class, for example
        // "com.x/com.android.inputmethod.latin.LatinIME".
        String id = app.getPackageName() + "/" + LatinIME.class.getName();
        ActivityController<SetupWizard2Activity> controller =
                Robolectric.buildActivity(SetupWizard2Activity.class).setup();
        SetupWizard2Activity wizard = controller.get();
        assertEquals("Step 1", ((TextView) wizard.findViewById(R.id.text_step)).getText().toString());

        wizard.findViewById(R.id.setup_step1).performClick();
        // The settings screen is started for a result with request code 1001.
        ShadowActivity.IntentForResult settings = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(1001, settings.requestCode);
        // Pausing stands for the user leaving the wizard for the system settings.
        controller.pause();

        // the user turns the keyboard on in the system settings: the wizard comes back
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(
                        new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null)));
        // The keyboard is marked enabled in two places: the shadow input method manager's list and
        // the Secure setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, id);
        // Advancing the main looper 200 ms runs whatever the wizard posted to notice the change;
        // the next check shows that it then starts itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SetupWizard2Activity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // On resume the wizard reads the settings again and, with the keyboard enabled but not
        // picked, moves to step 2.
        controller.resume();
        assertEquals("Step 2", ((TextView) wizard.findViewById(R.id.text_step)).getText().toString());

        // The same button now opens ChooseKeyboardActivity for a result instead of the system
        // settings.
        wizard.findViewById(R.id.setup_step1).performClick();
        assertEquals(ChooseKeyboardActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivityForResult().intent.getComponent().getClassName());
        controller.pause();

        // the user picks the keyboard
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
        // With DEFAULT_INPUT_METHOD naming this keyboard, the resume shows the done page title.
        controller.resume();
        assertEquals(wizard.getString(R.string.setup_done_page_title),
                ((TextView) wizard.findViewById(R.id.text_step)).getText().toString());
        wizard.findViewById(R.id.setup_step1).performClick();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        // Only the components are compared, so the extras of the two intents do not take part in
        // the check.
        assertEquals(NavigationActivity.createIntentWithSource(wizard, "setup").getComponent(), next.getComponent());
        // Leaving for the app also finishes the wizard.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void pickingTheKeyboardWhileOnStepTwoShowsTheDonePageOnReturn() {
        // The second test, unlike the first, enables the keyboard before the wizard is created.
        Application app = RuntimeEnvironment.getApplication();
        String id = app.getPackageName() + "/" + LatinIME.class.getName();
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(
                        new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null)));
        // With both enabled markers set before setup(), the wizard opens directly on step 2.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, id);
        ActivityController<SetupWizard2Activity> controller =
                Robolectric.buildActivity(SetupWizard2Activity.class).setup();
        SetupWizard2Activity wizard = controller.get();
        assertEquals("Step 2", ((TextView) wizard.findViewById(R.id.text_step)).getText().toString());

        // the keyboard is picked from the system picker, then the wizard is left and comes back
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
        // A pause and resume with no click in between is enough for the wizard to see the new
        // default and show the done page.
        controller.pause();
        controller.resume();
        assertEquals(wizard.getString(R.string.setup_done_page_title),
                ((TextView) wizard.findViewById(R.id.text_step)).getText().toString());
    }
}
