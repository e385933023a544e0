/*
 * Drives the real settings screens through Robolectric and checks that preference changes reach
 * the keyboard's own settings, that a reset rewrites the stored values, and that the advanced and
 * auto-correct sub-screens open in turn. Each test opens SettingsActivity through open(), which
 * records the controller so that closeScreens can take every opened screen down after the test.
 * shown() drains the main looper before it reads the fragment stack, so a screen opened by a click
 * is already on top when a test inspects it. The default SharedPreferences act as the shared state
 * between the test and the code under test.
 */
package com.bralerix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.ui.SettingsActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screens as SettingsActivity shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Holds the controllers of every screen this test opened, in order, for closeScreens. JUnit
     * builds a fresh instance for each test, so the list starts empty each time and opened.get(0)
     * is the first screen of the current test.
     */
    private final List<ActivityController<SettingsActivity>> opened = new ArrayList<>();

    /**
     * Builds SettingsActivity through create, start and resume, then records its controller before
     * returning the activity.
     */
    private SettingsActivity open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Stopped screens stop listening to the preferences, which outlive a test. */
    @After
    public void closeScreens() {
        // Each opened screen is paused, stopped and destroyed in that order, as Android would do
        // it.
        for (ActivityController<SettingsActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns the top preference screen, which is the last fragment the activity's support
     * fragment manager lists.
     */
    private static PreferenceFragmentCompat shown(SettingsActivity settings) {
        // Idling first lets pending fragment transactions commit; without it, a screen opened by a
        // click would not be listed yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = settings.getSupportFragmentManager().getFragments();
        return (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
    }

    /**
     * Fetches the keyboard settings object from the service registry, so tests read what the
     * keyboard sees and not just the stored preference.
     */
    private static KeyboardPrefs keyboardPrefs() {
        return (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
    }

    @Test
    public void togglesReachTheKeyboard() {
        // The application context is the one the preferences, the broadcast manager and
        // KeyboardPrefs all share.
        Context app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = open();
        assertTrue(shown(settings) instanceof SettingsFragment);
        // Records the action of every local refresh broadcast sent while the test runs, so the
        // test can count them.
        final List<String> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getAction());
            }
        }, new android.content.IntentFilter("action_refresh_keyboard"));
        // The height is read before any change so it can serve as the baseline for the drop
        // checked below.
        int height = KeyboardPrefs.getKeyboardHeight(app);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each edit is committed on its own, so the screen's preference listener sees two separate
        // changes.
        prefs.edit().putBoolean("pref_selector_bar", false).commit();
        prefs.edit().putBoolean("vibrate_on", false).commit();
        // Listeners may post their work to the main looper; idling runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Turning the selector bar off lowers the keyboard height by 80 from the baseline; for
        // example, 400 would become 320.
        assertEquals(height - 80, KeyboardPrefs.getKeyboardHeight(app));
        // Exactly one refresh broadcast is expected across both edits; a second one would fail the
        // count.
        assertEquals(1, refreshes.size());
        assertFalse(keyboardPrefs().isVibrateOn());
    }

    @Test
    public void resetAllClearsTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = open();
        // The only controller recorded so far is this test's screen; it is kept so the recreated
        // activity can be compared afterwards.
        ActivityController<SettingsActivity> controller = opened.get(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both values are set away from the state a reset should leave, so the checks below can
        // see the reset happen.
        prefs.edit().putBoolean("auto_cap", false).putBoolean("gesture_input", false).commit();

        // Clicking the reset preference opens the confirmation dialog that the next lines read.
        shown(settings).findPreference("reset_settings").performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The question, and its "Reset to defaults" button.
        assertEquals(app.getString(R.string.reset_all_settings), dialog.getContentView().getText().toString());
        // The negative action, not the positive one, carries the reset label, so that is the
        // button the test presses.
        assertEquals(app.getString(R.string.reset_defaults), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The reset and the rebuild of the screen are posted work; idling lets both finish.
        shadowOf(Looper.getMainLooper()).idle();

        // Reading with false as the fallback means true can only come from a value the reset
        // wrote.
        assertTrue(prefs.getBoolean("auto_cap", false));
        // The gesture key is removed outright and not rewritten, so it no longer exists in the
        // preferences.
        assertFalse(prefs.contains("gesture_input"));
        // The screen is built again to show the defaults.
        assertNotSame(settings, controller.get());
    }

    @Test
    public void advancedAndAutoCorrectSettings() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = open();
        // Opens the advanced sub-screen, which shown() then finds on top of the stack.
        shown(settings).findPreference("pref_advanced_settings").performClick();
        PreferenceFragmentCompat advanced = shown(settings);
        assertTrue(advanced instanceof AdvancedSettingsFragment);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each write is read back straight away through KeyboardPrefs, which checks that both on
        // and off reach the keyboard without idling.
        prefs.edit().putBoolean("gesture_input", true).commit();
        assertTrue(keyboardPrefs().isGestureInput());
        prefs.edit().putBoolean("gesture_input", false).commit();
        assertFalse(keyboardPrefs().isGestureInput());

        // Builds with simple settings offer the per-language screen in place of the one list.
        settings.onPreferenceClick(advanced, advanced.findPreference("pref_auto_correct_settings"));
        // The auto-correct screen opened by the call above must now be the top fragment.
        PreferenceFragmentCompat autoCorrect = shown(settings);
        assertTrue(autoCorrect instanceof AutoCorrectSettingsFragment);
        ListPreference english = (ListPreference) autoCorrect.findPreference("en_US_auto_correction_threshold");
        // Picks the first value the list offers, so the test does not depend on what the values
        // are.
        english.setValue(english.getEntryValues()[0].toString());
        // Setting the value on the ListPreference persists it under the same key in the default
        // preferences.
        assertEquals(english.getEntryValues()[0].toString(), prefs.getString("en_US_auto_correction_threshold", null));
    }
}
