/*
 * Reacts to battery and screen broadcasts by asking a shared window manager to show or remove a
 * battery window. A package-level block check runs first on every event, and a "battery_ad"
 * feature flag is checked on each show request. Low battery, a full charge at 100 percent, power
 * disconnection and screen-on each show a window with their own type code, while power connection
 * removes any window shown.
 */
package com.bralerix.plugin.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.bralerix.feature.FeatureManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.plugin.ad.cleaner.BatteryWindowManager;
import com.bralerix.util.PackageUtils;

/**
 * The Class BatteryStatusReceiver.
 */
public class BatteryStatusReceiver extends BroadcastReceiver {

    /**
     * Get battery percent .
     *
     * @param intent action intent
     * @return battery percent
     */
    private int getBatteryPercent(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra("scale", -1);
        // Converts the raw level to a percentage of the reported scale; for example level 50 on
        // scale 200 gives 0.25 * 100 = 25, and the int cast drops any fraction.
        return (int) ((float) level / scale * 100);
    }

    /**
     * Show battery ad.
     *
     * @param context the context
     * @param type    the battery ad type
     */
    private void showBatteryAd(Context context, final int type) {
        // Each show request logs an event before the window is shown, and nothing happens at all
        // when the feature is disabled.
        if (FeatureManager.getInstance().isFeatureEnabled(context, "battery_ad")) {
            EventLogger.getInstance().logEvent("show_battery_window", 2);
            BatteryWindowManager.getInstance().showWindow(context, type);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PackageUtils.isBlocked()) {
            return;
        }
        if (Intent.ACTION_BATTERY_LOW.equalsIgnoreCase(intent.getAction())) {
            showBatteryAd(context, 4);
        } else if (Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isFull = BatteryManager.BATTERY_STATUS_FULL == status;
            // Both the full status and a computed 100 percent are required, so a full status
            // reported at 99 percent shows nothing.
            if (isFull && 100 == getBatteryPercent(intent)) {
                showBatteryAd(context, 5);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(intent.getAction())) {
            BatteryWindowManager.getInstance().removeWindow(context);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(intent.getAction())) {
            showBatteryAd(context, 6);
        } else if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())) {
            showBatteryAd(context, 6);
        }
    }
}
