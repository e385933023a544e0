package com.bralerix.util;

import android.content.Context;
import android.content.Intent;

/**
 * Work that runs when the system wakes the app (boot, unlock, a package added or removed): the
 * IP info list is refreshed once it is due. IpInfoManager.scheduleUpdate sets the next due time.
 */
public class SystemEventHelper {

    private static final String IP_INFO_SERVICE = "com.bralerix.ip.HandleUpdateIpInfoService";

    public static void onSystemEvent(Context context) {
        long due = PrefUtils.getLong(context, "pref_next_update_ip_info_time", 0L);
        if (System.currentTimeMillis() >= due && NetworkUtils.isNetworkConnected(context)) {
            Intent intent = new Intent().setClassName(context, IP_INFO_SERVICE);
            try {
                context.startService(intent);
            } catch (IllegalStateException | SecurityException e) {
                // Background start not allowed right now; the next event tries again.
                LogUtils.logException(e);
            }
        }
    }
}
