package com.bralerix.plugin.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.ad.InterstitialAdManager;

/**
 * The keyboard has been switched: the switch interstitial is reloaded if stale, and shown for the
 * keyboard switched to ("package/class").
 */
public class InputMethodChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        InterstitialAdManager.getInstance().reloadIfStale();
        InterstitialAdManager.getInstance().showAd(intent.getStringExtra("input_method_id"));
    }
}
