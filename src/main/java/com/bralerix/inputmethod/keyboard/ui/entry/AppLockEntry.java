/*
 * Turns a keyboard entry into a shortcut to the app-lock setup screen. bind attaches one shared
 * click listener. Each click hides the keyboard window, closes the board menu, starts the setup
 * activity and logs the click.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.applock.ui.AppLockSetupActivity;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;

public class AppLockEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LatinIME.getInstance().hideWindow();
            KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
            Intent intent = AppLockSetupActivity.createIntent(v.getContext(), 1, null);
            // The activity is started from the input method service rather than from an activity,
            // so NEW_TASK is required; CLEAR_TOP clears any activities above an existing setup
            // screen in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LatinIME.getInstance().startActivity(intent);
            TraceLogger.logEvent(v.getContext(), "app_lock_setup", "click_btn", "click");
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);
    }
}
