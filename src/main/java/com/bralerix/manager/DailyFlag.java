package com.bralerix.manager;

import android.text.format.DateUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.util.PrefUtils;

/**
 * A job that runs at most once a calendar day: due until markDone is called on the day, due
 * again from the next day on. The day it was last done is kept under the given pref key.
 */
public class DailyFlag {

    private final String prefKey;

    public DailyFlag(String prefKey) {
        this.prefKey = prefKey;
    }

    public boolean isDue() {
        long lastDone = PrefUtils.getLong(AppHelper.getContext(), prefKey, 0L);
        return lastDone == 0L || !DateUtils.isToday(lastDone);
    }

    public void markDone() {
        PrefUtils.putLong(AppHelper.getContext(), prefKey, System.currentTimeMillis());
    }
}
