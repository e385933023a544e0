package com.android.inputmethod.latin.analysis;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Showing and hiding the keyboard reports the show count and time, at most once in four hours.
 * Its own sandbox (native graphics) starts with the stats unreported, as a fresh process does:
 * other tests show and hide the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardShowStatsTest {

    @Test
    public void hidingReportsTheShowCountOnceInFourHours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHelper.setContext(app);
        LogService.setEnabled(true);

        showFor(5);
        showFor(5);
        new LogService().flush();

        List<Bundle> reports = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            if ("keyboard_show_duration".equals(event.first)) {
                reports.add(event.second);
            }
        }
        assertEquals(1, reports.size());
        assertEquals("1", reports.get(0).getString("show_time"));
    }

    private static void showFor(long ms) throws InterruptedException {
        KeyboardShowStats.onKeyboardShown();
        Thread.sleep(ms);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        KeyboardShowStats.onKeyboardHidden();
    }
}
