/*
 * Feeds push messages into the app as Firebase Cloud Messaging would, by resolving and starting
 * the messaging service declared for the MESSAGING_EVENT action, then waits on the main looper for
 * the effects. One test stores a notification message and shows it when another app comes to the
 * front. One applies red-dot states to screens. One turns pulling on and checks that a second
 * input start, after the server's fetch interval, pulls and shows a message. The last test resets
 * the feature flag, the server property and RequestManager in a finally block, so later tests are
 * not left pointing at its server.
 */
package com.bralerix.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.config.KeyboardConfigHolder;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.util.PrefUtils;
import com.kikatech.featureconfig.FeatureConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StubServer;

/**
 * Push messages as the message service and the keyboard hand them to PushManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /** Delivers a push to the messaging service that the manifest declares, as the system does. */
    private static void deliver(int pubId, int trigCondition, String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "fcm").putExtra("google.message_id", "m" + pubId)
                .putExtra("data", "{\"pubId\":" + pubId + ",\"msgType\":" + (content.contains("builtin") ? 3 : 1)
                        + ",\"trigCondition\":" + trigCondition
                        + ",\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2099-12-31 23:59:59\",\"content\":" + content + "}");
        // The manifest decides which service handles the action; if none resolves, resolveService
        // returns null and this line throws.
        String service = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
        // create then startCommand runs the service as the system would, with flags 0 and start id
        // 1.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push).create().startCommand(0, 1);
    }

    /** Runs the main looper until the helper's single worker thread has answered, for at most a minute. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        com.bralerix.ui.Screens.idleUntil(done);
    }

    @Test
    public void deliveredPushIsStoredAndShownWhenTheUserSwitchesApp() throws Exception {
        deliver(41, 4, "{\"notification\":{\"title\":\"New stickers\",\"subTitle\":\"Try them\",\"force\":1,"
                + "\"targetInfo\":{\"targetType\":22}}}");
        // Waits until the message is stored under its pubId before asserting on it.
        await(() -> PushMsgStore.getInstance().queryByPubId(41) != null);
        assertNotNull("stored", PushMsgStore.getInstance().queryByPubId(41));

        PushManager.getInstance().checkOnAppSwitch("com.example.chat");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message's pubId, 41 here.
        await(() -> shadowOf(manager).getNotification(41) != null);
        Notification shown = shadowOf(manager).getNotification(41);
        assertNotNull(shown);
        assertEquals("New stickers", shown.extras.getString(Notification.EXTRA_TITLE));
        // targetType 22 from the message comes back as the open_page extra of the intent the
        // notification opens.
        assertEquals(22, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("open_page", 0));
        // After it is shown the message is gone from the store, so it is shown only once.
        assertNull("shown once", PushMsgStore.getInstance().queryByPubId(41));
    }

    @Test
    public void redDotsMessageMarksTheScreensAndAVisitClearsOne() throws Exception {
        // Builtin content, so msgType 3: the redDots map sets kbTheme and apTheme to 1 and kbGif
        // to 2.
        deliver(42, 1, "{\"builtin\":{\"type\":2,\"redDots\":{\"kbTheme\":1,\"apTheme\":1,\"kbGif\":2}}}");
        await(() -> PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_AP_THEME) == 1);
        assertEquals(1, PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_KB_THEME));
        assertEquals(1, PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_AP_THEME));
        assertEquals(2, PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_KB_GIF));
        // A screen left out of the message reads 0.
        assertEquals(0, PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_AP_FONT));

        PushMsgRedDots.setState(PushMsgRedDots.RedDotsType.RD_AP_THEME, 2);
        assertEquals(2, PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_AP_THEME));
        // RD_KB_MAGIC_TEXT, also absent from the message, reads -1; the test pins that value as it
        // stands.
        assertEquals(-1, PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_KB_MAGIC_TEXT));
    }

    @Test
    public void pushIsPulledOnInputStartOnceTheFetchIntervalHasPassed() throws Exception {
        // Serves the files under the test resources' server folder.
        StubServer server = new StubServer(new File(getClass().getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Turns pulling on for this test only; the finally block sets it back to 0.
        FeatureConfigManager.getInstance().set("pull_strategy", "1");
        try {
            LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
            ime.onWindowShown();
            // The first window shown fetches the app config, which carries the fetch interval.
            await(() -> KeyboardConfigHolder.getInstance().getAppConfig() != null);
            // the fetch interval of the server's config (1 s) passes, with no pull since the app start
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            // No successful pull has happened yet, so the last-success time is still its default
            // of 0.
            assertEquals(0L, PrefUtils.getLong(RuntimeEnvironment.getApplication(), "pref_last_success_time", 0L));

            // This second input start comes after the interval and pulls message 43.
            ime.onWindowShown();
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> shadowOf(manager).getNotification(43) != null);
            assertEquals("Pulled news", shadowOf(manager).getNotification(43).extras.getString(Notification.EXTRA_TITLE));
            assertNotEquals(0L, PrefUtils.getLong(RuntimeEnvironment.getApplication(), "pref_last_success_time", 0L));
        } finally {
            FeatureConfigManager.getInstance().set("pull_strategy", "0");
            System.clearProperty(Servers.PROPERTY);
            // init runs again after the property is cleared, so RequestManager stops using this
            // server.
            RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
            server.close();
        }
    }
}
