/*
 * Checks that the ad control config from Remote Config reaches the app when it starts. The test
 * sets the config as the Remote Config default, backdates the first launch and clears the last
 * config update time. After initFirebaseConfig and an idle, the config must be stored verbatim in
 * preferences. AdSdkInitializer must be ready, and AdManager must return the configured ad id and
 * allow battery_ad once, then refuse it and the unconfigured place "menu".
 */
package com.bralerix.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralerix.application.IMEApplicationLike;
import com.bralerix.util.PrefUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad control config that Remote Config hands the app at start decides where ads may show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void remoteConfigAdItemShowsOncePerInterval() {
        Application app = RuntimeEnvironment.getApplication();
        String adConfig = "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"battery_ad\",\"u\":\"unit-b\",\"s\":1,\"d\":2,\"h\":1}]}";
        Map<String, Object> values = new HashMap<>();
        values.put("ad_item_control_config", adConfig);
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        // the fetch of the start answers now; the first launch was three days ago
        PrefUtils.putLong(app, "pref_first_launcher_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        // The config setup reads the defaults just set, and the idle runs the work it posts.
        IMEApplicationLike.getInstance().initFirebaseConfig();
        shadowOf(Looper.getMainLooper()).idle();

        // The config is stored under pref_ad_control_config exactly as given.
        assertEquals(adConfig, PrefUtils.getString(app, "pref_ad_control_config", null));
        assertTrue(AdSdkInitializer.getInstance().isReady(1));
        // The id for type 1 and battery_ad comes from the battery_ad entry of the config.
        assertEquals("unit-b", AdManager.getInstance().getAdIdByType(1, "battery_ad"));
        assertTrue(AdManager.getInstance().canShowAd(app, "battery_ad"));
        // A second call straight after the first is refused, so one allowed show uses up the place
        // for now.
        assertFalse(AdManager.getInstance().canShowAd(app, "battery_ad"));
        // A place missing from the config cannot show an ad.
        assertFalse(AdManager.getInstance().canShowAd(app, "menu"));
    }
}
