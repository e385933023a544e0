/*
 * Converts a "yyyy-MM-dd HH:mm:ss" timestamp, read in the device's default time zone, to epoch
 * milliseconds, and returns 0 when the text is null, empty or unparseable.
 */
package com.bralerix.pushmsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateParser {
    public static long parseToMillis(String time) {
        long millis = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (time != null && !time.isEmpty()) {
                millis = df.parse(time).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
}
