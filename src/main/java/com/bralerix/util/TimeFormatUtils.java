package com.bralerix.util;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeFormatUtils {

    /**
     * A relative time such as "5 minutes ago"; time is in milliseconds. Future times read "now".
     */
    public static CharSequence formatTime(Context context, long time) {
        long now = System.currentTimeMillis();
        if (time <= 0) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }
}
