/*
 * Runs the shared system-event work once the device has finished booting, but only when
 * AppConfig2.systemEventTasksEnabled is set; a context without resources stops it early, and other
 * actions are ignored after the app context is stored.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.application.AppHelper;
import com.bralerix.util.SystemEventHelper;
import com.qisiemoji.inputmethod.AppConfig2;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig2.systemEventTasksEnabled) {
            if (context == null || context.getResources() == null) {
                return;
            }
            AppHelper.setContext(context.getApplicationContext());
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                SystemEventHelper.onSystemEvent(context);
            }
        }
    }
}
