package com.bralerix.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.SeekBar;

import com.bralerix.ui.SettingsActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    @Test
    public void vibrationDurationIsPickedOnTheSeekBarAndSaved() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment");
        settings.findPreference("pref_vibration_duration_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar_dialog_bar);
        assertEquals(100, bar.getMax());
        bar.setProgress(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("pref_vibration_duration_settings", -1));
        assertEquals("40", settings.findPreference("pref_vibration_duration_settings").getSummary().toString().replaceAll("\\D", ""));
    }
}
