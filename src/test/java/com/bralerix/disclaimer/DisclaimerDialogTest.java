/*
 * Checks that the setup wizard shows the disclaimer dialog, that back leaves it showing, and that
 * agreeing dismisses it and clears the can_show_disclaimer flag.
 */
package com.bralerix.disclaimer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogTest {

    @Test
    public void setupShowsTheDisclaimerUntilTheUserAgrees() {
        SetupWizard2Activity activity = Robolectric.buildActivity(SetupWizard2Activity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A full back press, down then up, as the dialog would receive it from a key.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        // Read with a default of true, so false shows the flag was written and not just missing.
        assertFalse(PrefUtils.getBoolean(activity, "can_show_disclaimer", true));
    }
}
