/*
 * Builds the auto-correction settings screen from an XML resource and adds one threshold list for
 * each enabled language at run time. The XML's "pref_key_demo" list stays hidden and only supplies
 * the dialog title for the generated lists. Each generated list persists under a key made from the
 * language's locale plus "_auto_correction_threshold", and all of them share the same threshold
 * mode entries. The host context must implement the callback interface, which declares no methods.
 */
package com.bralerix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.view.View;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.LanguageManager;
import com.qisiemoji.inputmethod.R;

public class AutoCorrectSettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {

    private AutoCorrectSettingsCallback callback;

    public static AutoCorrectSettingsFragment newInstance() {
        return new AutoCorrectSettingsFragment();
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_auto_correct_settings);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LanguageManager manager = LanguageManager.getInstance();
        final ListPreference languagePreferenceDummy = (ListPreference) findPreference("pref_key_demo");
        languagePreferenceDummy.setVisible(false);
        // No language lists are added when the manager or its enabled-language list is null.
        if (manager != null && manager.getEnabledLanguages() != null) {
            for (Language language : manager.getEnabledLanguages()) {
                ListPreference languagePreference = new ListPreference(getContext());
                // A locale that prints as en_US gives the key "en_US_auto_correction_threshold".
                languagePreference.setKey(language.getLocale() + "_auto_correction_threshold");
                languagePreference.setPersistent(true);
                languagePreference.setTitle((CharSequence) language.getName());
                languagePreference.setEntries(R.array.auto_correction_threshold_modes);
                languagePreference.setEntryValues(R.array.auto_correction_threshold_mode_indexes);
                languagePreference.setOrder(1);
                languagePreference.setDialogTitle(languagePreferenceDummy.getDialogTitle());
                languagePreference.setSummary(LocaleUtils.getDisplayName(language.getLocale()));
                getPreferenceScreen().addPreference(languagePreference);
            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AutoCorrectSettingsCallback; otherwise this cast throws
        // ClassCastException.
        this.callback = (AutoCorrectSettingsCallback) context;
    }

    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.white);
        setDividerHeight(0);
    }

    public interface AutoCorrectSettingsCallback {
    }
}
