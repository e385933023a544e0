// Stand-in for Kochava's install-referrer receiver (com.kochava.base.ReferralReceiver), not served here.
// It keeps the referrer of the INSTALL_REFERRER broadcast it is handed in the Kochava preferences.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            context.getSharedPreferences("kochava", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).apply();
        }
    }
}
