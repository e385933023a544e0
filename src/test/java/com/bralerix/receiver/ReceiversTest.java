/*
 * Calls the app's broadcast receivers the way the system and companion apps would, and checks the
 * settings or services they change. A sound pack is installed in the shadow package manager,
 * enabled through its receiver and then removed, which moves the key sound back to the default. A
 * custom emoji-font broadcast goes through the real broadcast path. A package-added event leads to
 * the IP-info update service, whose run against a stub server sets the next update time.
 */
package com.bralerix.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.ip.HandleUpdateIpInfoService;
import com.bralerix.request.Servers;
import com.bralerix.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enabledSoundPackIsUsedUntilItIsRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.ikeyboard.sound.rain";
        // The pack must look installed to the package manager before it is enabled.
        shadowOf(app.getPackageManager()).installPackage(pack);
        // What an installed sound pack sends to this receiver when the user enables it.
        Intent enable = new Intent().setClassName(app, ThemeEmojiSoundAPKEnableReceiver.class.getName())
                .putExtra("soundname", "Rain").putExtra("soundpackname", "com.ikeyboard.sound.rain");
        // onReceive is called directly, so the toast and the setting change happen before the
        // asserts.
        new ThemeEmojiSoundAPKEnableReceiver().onReceive(app, enable);
        assertEquals("Rain enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("com.ikeyboard.sound.rain", KeyboardPrefs.getKeySoundName(app, ""));

        new ApkMonitorReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ikeyboard.sound.rain")));
        // The removed package is the selected sound pack, so the key sound falls back to Default.
        assertEquals("Default", KeyboardPrefs.getKeySoundName(app, ""));
    }

    @Test
    public void emojiFontSettingSwitchesToSystemEmoji() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.intent.qisi.action.EMOJI_FONT_SETTING"));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("System", ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).getEmojiStyleName());
    }

    @Test
    public void packageChangeRefreshesTheDueIpInfoList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = folder.newFolder("data");
        Files.write(new File(data, "ip_info.json").toPath(),
                "[{\"ip_name\":\"a\",\"expired_date\":1900000000000}]".getBytes("UTF-8"));
        StubServer server = new StubServer(data);
        System.setProperty(Servers.PROPERTY, server.url());
        try {
            new ApkMonitorReceiver().onReceive(app,
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
            // The receiver can start several services, so the loop skips the others until the
            // IP-info service turns up; once the queue runs out, getNextStartedService returns
            // null.
            Intent start = shadowOf(app).getNextStartedService();
            while (start.getComponent() == null
                    || !start.getComponent().getClassName().equals(HandleUpdateIpInfoService.class.getName())) {
                start = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(HandleUpdateIpInfoService.class, start).create().startCommand(0, 1);
            // Waits until the service has stored a next update time other than the default of 0.
            com.bralerix.ui.Screens.idleUntil(() -> PrefUtils.getLong(app, "pref_next_update_ip_info_time", 0L) != 0);
            long due = PrefUtils.getLong(app, "pref_next_update_ip_info_time", 0L);
            // A merged list is due again in 30 days.
            assertEquals(30, Math.round((due - System.currentTimeMillis()) / (double) DateUtils.DAY_IN_MILLIS));
        } finally {
            // Cleared in finally, so the stub server URL does not outlive this test.
            System.clearProperty(Servers.PROPERTY);
            server.close();
        }
    }
}
