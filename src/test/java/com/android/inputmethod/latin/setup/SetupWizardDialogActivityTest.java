/*
 * Checks the setup guide dialog of SetupWizardDialogActivity under Robolectric. The activity is
 * launched with extra_index 1, and its MaterialDialog must show the setup text with the keyboard's
 * name. The positive button must open the system input settings. Once the keyboard shows as
 * enabled, the activity must start itself again, and after a pause and resume it must open
 * ChooseKeyboardActivity for a result and show a toast about switching.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ui.ChooseKeyboardActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The setup guide dialog: Activate leads to the keyboard settings, then to the keyboard chooser. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardDialogActivityTest {

    @Test
    public void activateEnablesThenOffersTheChooser() {
        Application app = RuntimeEnvironment.getApplication();
        // With extra_index 1 the dialog is expected to show setup_dialog1_content.
        Intent launch = new Intent(app, SetupWizardDialogActivity.class).putExtra("extra_index", 1);
        ActivityController<SetupWizardDialogActivity> controller =
                Robolectric.buildActivity(SetupWizardDialogActivity.class, launch).setup();
        SetupWizardDialogActivity activity = controller.get();
        // The latest dialog is cast to MaterialDialog, so the test assumes the guide is the last
        // dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The content string is formatted with the keyboard's full name, english_ime_name.
        assertEquals(activity.getString(R.string.setup_dialog1_content, activity.getString(R.string.english_ime_name)),
                ((TextView) dialog.getCustomView().findViewById(R.id.dialog_content)).getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts the settings screen with a plain start, not for a result.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // turned on in the system settings: the guide comes back and offers the chooser
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(
                        new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null)));
        // Only the shadow manager's enabled list changes here, with no Secure setting written;
        // advancing 200 ms lets the activity's posted check run and relaunch the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SetupWizardDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // pause().resume() is chained on the controller, and the idle that follows runs the work
        // the resume posts before the chooser is opened.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChooseKeyboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The toast names the keyboard by its short name, english_ime_name_short.
        assertEquals(activity.getString(R.string.setup_wizard_switch_to, activity.getString(R.string.english_ime_name_short)),
                ShadowToast.getTextOfLatestToast());
    }
}
