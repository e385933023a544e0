// Stand-in for the native-ad SDK's ExceptionUtils (com.zendanex.adsdk, the part the first commit
// lacks): a throwable's stack trace as text.
package com.zendanex.adsdk.report;

import android.content.Context;
import android.util.Log;

public class ExceptionUtils {

    public static void init(Context context) {
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
