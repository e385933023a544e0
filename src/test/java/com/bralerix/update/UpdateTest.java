/*
 * Checks the app's update flow against a stub server: an update found by a background check is
 * offered in a notification whose tap downloads and installs it, and a second check from an
 * activity offers a newer one in a dialog. Each test gets a fresh temporary data folder that the
 * stub server serves, with the system property pointing requests there; apkinfo/get.json describes
 * the update and the apk files are its downloads. setUp clears FileProvider's static path cache,
 * and the single test runs both paths because the provider keeps the roots of the first sandbox it
 * saw. assertInstallerOpens consumes the started install activity, so its second use waits for a
 * new launch.
 */
package com.bralerix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.bralerix.download.DownloadManager2;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.ui.BaseActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * A fresh folder per test, removed by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private File data;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Everything the stub server serves lives in this folder.
        data = folder.newFolder("data");
        server = new StubServer(data);
        // The request layer reads this property to find the server, so it is set before the
        // request manager is initialised.
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(app);
        new File(data, "apkinfo").mkdirs();
        // The update info names version 100000 and a download URL on the same stub server.
        Files.write(new File(data, "apkinfo/get.json").toPath(), ("{\"errorCode\":0,\"data\":{\"version_code\":100000,"
                + "\"version_name\":\"9.0\",\"download_url\":\"" + server.url() + "new.apk\"}}").getBytes("UTF-8"));
        // The apk is 4096 zero bytes; the flow only has to download and hand it to the installer.
        Files.write(new File(data, "new.apk").toPath(), new byte[4096]);
        // The file provider keeps the folders of the first test run in this JVM; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Clearing the property and closing the server keep the next test from reaching this
        // test's server.
        System.clearProperty(Servers.PROPERTY);
        server.close();
    }

    /**
     * Waits through the shared Screens helper until the condition holds.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        com.bralerix.ui.Screens.idleUntil(condition);
    }

    private void assertInstallerOpens() throws Exception {
        // The install screen starts after the download finishes in the background, so the test
        // waits for any started activity.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent removes it from the record, so a later call waits for a new one.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Notification id -111111 is the download notification; after the download it reads
        // "Downloaded".
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-111111);
        assertEquals("Downloaded", shadowOf(done).getContentText().toString());
    }

    /** The provider keeps the roots of the first sandbox it saw, so both paths run in one test. */
    @Test
    public void updateIsOfferedDownloadedAndInstalled() throws Exception {
        // A check in the background offers the update with a notification; its tap downloads.
        DownloadManager2.getInstance().checkUpdate(app, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer notification, id -111112, shows up only after the background check has fetched
        // the update info.
        idleUntil(() -> shadowOf(nm).getNotification(-111112) != null);
        Notification offer = shadowOf(nm).getNotification(-111112);
        assertNotNull(offer);
        // The tap is simulated by giving the receiver the intent saved in the notification's
        // content intent.
        new UpdateNotificationReceiver().onReceive(app, shadowOf(offer.contentIntent).getSavedIntent());
        assertInstallerOpens();

        // The menu's update item offers a newer one with a dialog.
        Files.write(new File(data, "apkinfo/get.json").toPath(), ("{\"errorCode\":0,\"data\":{\"version_code\":100001,"
                + "\"version_desc\":\"Faster typing\",\"download_url\":\"" + server.url() + "newer.apk\"}}").getBytes("UTF-8"));
        Files.write(new File(data, "newer.apk").toPath(), new byte[4096]);
        // A real activity is needed because this path shows a dialog rather than a notification.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DownloadManager2.getInstance().checkUpdate(activity, 1);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the version_desc text from the update info.
        assertEquals("Faster typing", ((TextView) dialog.findViewById(R.id.update_info)).getText().toString());
        // The dialog's update button starts the download, and the installer opens as before.
        dialog.findViewById(R.id.update).performClick();
        assertInstallerOpens();
    }
}
