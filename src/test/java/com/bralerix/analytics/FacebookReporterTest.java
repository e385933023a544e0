package com.bralerix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.util.PrefUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kikatech.featureconfig.FeatureConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Facebook reporting starts once the keyboard was shown twice, for the devices that the report
 * rate samples (the strategy config's by Android ID, else the feature config's); its init event
 * goes to the analytics services.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookReporterTest {
    @Test
    public void keyboardShownTwiceStartsReportingForASampledDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // 0x01e % 100 = 30, under the test server's report rate of 50; with no strategy config
        // the feature config's rate counts
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc01e");
        FeatureConfigManager.getInstance().set("key_facebook_report_rate", "100");
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        for (int i = 0; i < 2; i++) {
            ime.onWindowShown();
            ime.onWindowHidden();
        }
        assertTrue(PrefUtils.getBoolean(app, "pref_fb_init", false));
        Bundle init = null;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            init = "initFacebookSdk".equals(event.first) ? event.second : init;
        }
        assertEquals("abc01e", init.getString("aid"));
    }
}
