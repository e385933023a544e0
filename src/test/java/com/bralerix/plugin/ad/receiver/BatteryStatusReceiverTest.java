/*
 * Drives the battery-low path end to end in Robolectric: creating the keyboard service registers a
 * receiver, the broadcast makes it add one window, and a click on that window starts the optimizer
 * activity, which must be finishing within five seconds. The test then sets remote config defaults
 * and two preferences, and makes ad loads fail. It checks that a second optimizer built from the
 * same intent still finishes in time. The ad load error is process-wide, so it is put back in a
 * finally block.
 */
package com.bralerix.plugin.ad.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.plugin.ad.cleaner.BatteryOptimizeActivity;
import com.bralerix.plugin.ad.cleaner.BatteryWindowView;
import com.bralerix.util.PrefUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboard listens to the battery; a low battery puts up the optimizer window.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusReceiverTest {

    @Test
    public void lowBatteryShowsTheWindowThatOpensTheOptimizer() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the service is what registers the battery receiver; without it the lookup below
        // finds no receiver and get(0) throws.
        Robolectric.buildService(LatinIME.class).create();
        // the system's broadcast, to the receiver the keyboard registered
        Intent low = new Intent(Intent.ACTION_BATTERY_LOW);
        // onReceive is called directly on the first matching receiver instead of sending a
        // broadcast, so the window is added before the next line runs.
        shadowOf(app).getReceiversForIntent(low).get(0).onReceive(app, low);

        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The shadow window manager lists every view added through addView; exactly one means the
        // receiver added only the battery window.
        assertEquals(1, views.size());
        View window = views.get(0);
        assertTrue(window instanceof BatteryWindowView);
        assertEquals(app.getString(R.string.battery_low), ((TextView) window.findViewById(R.id.contentTV)).getText().toString());

        window.findViewById(R.id.tryBtn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryOptimizeActivity.class.getName(), started.getComponent().getClassName());
        BatteryOptimizeActivity optimizer = Robolectric.buildActivity(BatteryOptimizeActivity.class, started).setup().get();
        // Advances the main looper's clock by five seconds and runs any delayed tasks due in that
        // span, so an optimizer that closes itself on a timer is already finishing at the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(optimizer.isFinishing());

        // the remote config lets the optimizer's ad show; with no ad to be had it still closes
        // when its time is up
        Map<String, Object> values = new HashMap<>();
        values.put("ad_item_control_config", "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"battery_ad\",\"u\":\"unit-b\",\"s\":1,\"d\":0,\"h\":0}]}");
        FirebaseRemoteConfig.getInstance().setDefaults(values);
        // Both preferences are written before initFirebaseConfig so they are already in place when
        // it runs.
        PrefUtils.putLong(app, "pref_first_launcher_time", System.currentTimeMillis());
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        // Runs the work that the config initialisation posted to the main looper, so canShowAd
        // sees the applied defaults.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.getInstance().canShowAd(app, "battery_ad"));
        // From here every ad load fails with the code 3; the finally block puts back -1 even if an
        // assertion throws, so other tests are not affected.
        MobileAds.setLoadError(3);
        try {
            // A fresh activity built from the same started intent, now with the ad allowed, must
            // still finish within the same five seconds.
            optimizer = Robolectric.buildActivity(BatteryOptimizeActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            assertTrue(optimizer.isFinishing());
        } finally {
            MobileAds.setLoadError(-1);
        }
    }
}
