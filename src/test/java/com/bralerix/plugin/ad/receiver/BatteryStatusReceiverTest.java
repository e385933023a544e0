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
import com.bralerix.plugin.ad.cleaner.BatteryOptimizeActivity;
import com.bralerix.plugin.ad.cleaner.BatteryWindowView;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The keyboard listens to the battery; a low battery puts up the optimizer window.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusReceiverTest {

    @Test
    public void lowBatteryShowsTheWindowThatOpensTheOptimizer() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LatinIME.class).create();
        // the system's broadcast, to the receiver the keyboard registered
        Intent low = new Intent(Intent.ACTION_BATTERY_LOW);
        shadowOf(app).getReceiversForIntent(low).get(0).onReceive(app, low);

        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, views.size());
        View window = views.get(0);
        assertTrue(window instanceof BatteryWindowView);
        assertEquals(app.getString(R.string.battery_low), ((TextView) window.findViewById(R.id.contentTV)).getText().toString());

        window.findViewById(R.id.tryBtn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryOptimizeActivity.class.getName(), started.getComponent().getClassName());
        BatteryOptimizeActivity optimizer = Robolectric.buildActivity(BatteryOptimizeActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(optimizer.isFinishing());
    }
}
