/*
 * Opens a confirm dialog when the reset preference is clicked, and supplies the clearing steps
 * that the dialog's confirm callback runs. resetGroupPreferences walks the preference tree
 * depth-first and clears each leaf key. resetPreferences clears a fixed list of keys plus two keys
 * for each enabled language. The number-key leaf gets extra handling so the keyboard height
 * matches the default it returns to.
 */
package com.bralerix.ui.fragment;

import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.application.AppHelper;
import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

/**
 * Reset preferences settings.
 */
class ResetPreferenceListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    ResetPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    final void resetPreferences() {
        //Reset application settings preferences
        PrefUtils.clearPref(AppHelper.getContext(), "show_suggestions_setting");
        PrefUtils.clearPref(AppHelper.getContext(), "gesture_input");
        PrefUtils.clearPref(AppHelper.getContext(), "pref_gesture_preview_trail");
        PrefUtils.clearPref(AppHelper.getContext(), "auto_cap");
        PrefUtils.clearPref(AppHelper.getContext(), "next_word_prediction");
        PrefUtils.clearPref(AppHelper.getContext(), "pref_key_use_contacts_dict");
        PrefUtils.clearPref(AppHelper.getContext(), "pref_key_use_double_space_period");
        PrefUtils.clearPref(AppHelper.getContext(), "pref_sliding_key_input_preview");
        PrefUtils.clearPref(AppHelper.getContext(), "pref_key_preview_popup_dismiss_delay");
        PrefUtils.clearPref(AppHelper.getContext(), "pref_key_longpress_timeout");

        LanguageManager languageManager = LanguageManager.getInstance();
        // With no language manager or language list, the fixed keys above are still cleared, but
        // no per-language keys are.
        if (languageManager == null || languageManager.getEnabledLanguages() == null) {
            return;
        }

        for (Language language : languageManager.getEnabledLanguages()) {
            // Per-language keys are the language id plus a suffix, e.g. id "en" gives
            // "en_auto_correction_threshold".
            PrefUtils.clearPref(AppHelper.getContext(), language.getId() + "_auto_correction_threshold");
            PrefUtils.clearPref(AppHelper.getContext(), language.getId() + "_next_word_prediction");
        }
    }


    /**
     * Recurses into nested groups, so leaves at any depth are cleared; the keys of the groups
     * themselves are not. A null group is ignored.
     */
    void resetGroupPreferences(PreferenceGroup group) {
        if (group == null) {
            return;
        }

        int count = group.getPreferenceCount();
        Preference child;
        for (int i = 0; i < count; i++) {
            child = group.getPreference(i);
            if (child instanceof PreferenceGroup) {
                resetGroupPreferences((PreferenceGroup) child);
            } else {
                // If the stored number-key value differs from the resource default,
                // setSelectorBarEnabled(default) shifts the height back by 80. For example, stored
                // true with default false lowers it by 80.
                if (TextUtils.equals(child.getKey(), "pref_number_input_key")) {
                    Resources res = fragment.getContext().getResources();
                    boolean defaultSetting = res.getBoolean(R.bool.config_default_key_has_number_key);
                    boolean currentSetting = PrefUtils.getBooleanPref(fragment.getContext(), "pref_number_input_key");
                    if (defaultSetting != currentSetting) {
                        fragment.setSelectorBarEnabled(defaultSetting);
                    }
                }
                PrefUtils.clearPref(AppHelper.getContext(), child.getKey());
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The positive button (cancel label) only dismisses the dialog; the negative button
        // (reset-defaults label) runs ResetConfirmCallback.
        MaterialDialog dialog = new MaterialDialog.Builder(fragment.getContext()).content(R.string.reset_all_settings)
                .positiveText(R.string.cancel).onPositive(new ResetCancelCallback(this)).negativeText(R.string.reset_defaults)
                .onNegative(new ResetConfirmCallback(this)).build();
        fragment.showDialog(dialog);
        // Returning true marks the click as handled.
        return true;
    }
}
