/*
 * Handles the cancel button of the reset-settings dialog: clicking it only dismisses the dialog
 * and changes no preferences.
 */
package com.bralerix.ui.fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ResetCancelCallback implements MaterialDialog.SingleButtonCallback {
    final ResetPreferenceListener listener;

    ResetCancelCallback(ResetPreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }
}
