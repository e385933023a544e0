package com.bralerix.datacollect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer that the store broadcasts (com.android.vending.INSTALL_REFERRER,
 * extra "referrer"), a query string such as utm_source=...&utm_medium=...
 */
public class ReferrerReceiver extends BroadcastReceiver {
    private static final String PREFS = "install_referrer";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            prefs(context).edit().putString(KEY_REFERRER, referrer).apply();
        }
    }

    /**
     * The referrer kept, or an empty string.
     */
    public static String getReferrer(Context context) {
        return prefs(context).getString(KEY_REFERRER, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
