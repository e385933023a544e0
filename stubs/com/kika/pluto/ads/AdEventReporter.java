// Stand-in for the Pluto ad SDK's AdEventReporter (com.kika.pluto, not served here): the ad
// events it would send to the ad server are only logged.
package com.kika.pluto.ads;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdEventReporter {

    public static void report(Context context, String event, String firstId, String secondId, String action,
            Map<String, String> extras) {
        Log.d("AdEventReporter", event + " " + firstId + " " + secondId + " " + action + " " + extras);
    }
}
