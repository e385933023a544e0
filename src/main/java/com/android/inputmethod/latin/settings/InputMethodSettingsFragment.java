/*
 * Builds the settings screen in code with a single entry whose intent opens the system screen for
 * choosing an input method's languages, pointing it at this app's input method when the system
 * lists one.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.qisiemoji.inputmethod.R;

/**
 * The input-method screen of the settings: its one entry opens the system's choice of this
 * keyboard's languages (subtypes).
 */
public class InputMethodSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity();
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        final Preference languages = new Preference(context);
        languages.setKey("select_input_languages");
        languages.setTitle(R.string.select_input_languages);
        // The id is looked up once, when the screen is created; if the lookup finds nothing, the
        // extra is left out and the intent carries no input method id.
        final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        final String imeId = findImeId(context);
        if (imeId != null) {
            intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, imeId);
        }
        languages.setIntent(intent);
        screen.addPreference(languages);
        setPreferenceScreen(screen);
    }

    /**
     * The id of this app's input method, or null when the system does not list it.
     */
    private static String findImeId(Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return null;
        }
        // Takes the first input method whose package is this app's package, so an app with several
        // input methods gets whichever the system lists first.
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return info.getId();
            }
        }
        return null;
    }
}
