// Stand-in for the native-ad SDK's EventTracker (com.zendanex.adsdk, the part the first commit
// lacks): the events it would send to the ad server are only logged.
package com.zendanex.adsdk.report;

import android.content.Context;

import com.zendanex.adsdk.utils.Logger;

import java.util.Map;

public class EventTracker {

    public static void track(Context context, String event) {
        Logger.debug("track " + event);
    }

    public static void track(Context context, String event, String slotId, String adId, String action,
            Map<String, String> params) {
        Logger.debug("track " + event + " " + slotId + " " + adId + " " + action + " " + params);
    }

    public static void trackError(Context context, Exception e) {
        Logger.error("track error " + ExceptionUtils.getStackTraceString(e));
    }
}
