/*
 * Runs the reset once the user confirms the reset dialog. It clears each leaf preference under the
 * fragment's screen, then the fixed app keys and the per-language keys, resets the shared keyboard
 * settings service, and recreates the activity so the screen shows the defaults.
 */
package com.bralerix.ui.fragment;

import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;

class ResetConfirmCallback implements MaterialDialog.SingleButtonCallback {
    final ResetPreferenceListener listener;

    ResetConfirmCallback(ResetPreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        final PreferenceManager preferenceManager = listener.fragment.getPreferenceManager();
        // Without a preference manager nothing is reset and the activity is not recreated.
        if (preferenceManager != null) {
            final PreferenceGroup prefs = preferenceManager.getPreferenceScreen();
            listener.resetGroupPreferences(prefs);
            listener.resetPreferences();

            final KeyboardPrefs values = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            // The settings service may be absent; the preference clears above still stand.
            if (null != values) {
                values.reset();
            }

            //Recreate the activity to refresh all values
            listener.fragment.getActivity().recreate();
        }
    }
}
