// Stand-in for the native-ad SDK's DeviceUtils (com.zendanex.adsdk, the part the first commit
// lacks): the screen size sent with an ad request.
package com.zendanex.adsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /** "widthxheight" in pixels, e.g. "320x470". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
