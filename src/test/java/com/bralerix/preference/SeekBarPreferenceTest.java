/*
 * Walks the settings screens the way a user does: it finds each slider preference, opens its
 * dialog, sets the bar and confirms, then checks the saved value and the preference summary.
 * Vibration duration lands in the default shared preferences as an int. Key volume is read back
 * through the KeyboardPrefs service as a fraction of the bar's maximum. Sound is switched on
 * before the screen is built and off again at the end of the test.
 */
package com.bralerix.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.SeekBar;

import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.ui.SettingsActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    @Test
    public void vibrationDurationAndKeyVolumeArePickedOnTheSeekBarAndSaved() {
        keyboardPrefs().setSoundOn(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment is looked up by the tag it was added under; the cast fails if a
        // fragment of another type carries that tag.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment");

        pick(settings, "pref_vibration_duration_settings", 40);
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("pref_vibration_duration_settings", -1));
        // Stripping every non-digit leaves only the number, so the check does not depend on the
        // summary's wording or units; for example, a summary of "40 ms" becomes "40".
        assertEquals("40", settings.findPreference("pref_vibration_duration_settings").getSummary().toString().replaceAll("\\D", ""));

        // the advanced settings' key volume reaches the key sounds at once
        settings.findPreference("pref_advanced_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The screen opened by the click is the most recently added fragment, so the last entry of
        // the list is taken.
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
        pick(advanced, "pref_keypress_sound_volume", 30);
        // With a maximum of 100, progress 30 becomes 30 / 100 = 0.3, compared within 0.001 to
        // absorb float rounding.
        assertEquals(0.3f, keyboardPrefs().getKeyPressVolume(), 0.001f);
        assertEquals("30", advanced.findPreference("pref_keypress_sound_volume").getSummary().toString().replaceAll("\\D", ""));
        keyboardPrefs().setSoundOn(false);
    }

    /**
     * Fetches the keyboard settings service and casts it; the test reads and writes this same
     * service throughout.
     */
    private static KeyboardPrefs keyboardPrefs() {
        return (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
    }

    /** Opens the slider's dialog, moves the bar and confirms. */
    private static void pick(PreferenceFragmentCompat settings, String key, int progress) {
        settings.findPreference(key).performClick();
        // Lets the click's fragment transaction run, so the dialog fragment exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar_dialog_bar);
        // A maximum of 100 makes the progress passed in read as a percentage.
        assertEquals(100, bar.getMax());
        bar.setProgress(progress);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posts, so the value is saved before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
