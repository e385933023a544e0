/*
 * Downloads an emoji font archive through TTFEmojiDownloadService from a stub server, applies it
 * through GifLoader and reads it back from the emoji content provider. Setup writes a 7z archive
 * with a font entry and a preview entry into the served folder, and empties FileProvider's static
 * cache. The test listens for the service's local status broadcast and starts the service from the
 * intent that requestDownload queued. It waits for a non-zero status, expects 1, then checks the
 * item the provider returns.
 */
package com.bralerix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.bralerix.emoji.GifLoader;
import com.bralerix.request.Servers;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TTFEmojiDownloadServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        server = new StubServer(data);
        System.setProperty(Servers.PROPERTY, server.url());
        // Each entry holds the same four bytes; only the two entry names matter here, not real
        // font or image data.
        try (SevenZOutputFile archive = new SevenZOutputFile(new File(data, "noto.7z"))) {
            for (String name : new String[] {"noto.ttf", "preview.png"}) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(name);
                archive.putArchiveEntry(entry);
                archive.write(new byte[] {1, 2, 3, 4});
                archive.closeArchiveEntry();
            }
        }
        // The file provider keeps the folders of the first test run in this JVM; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened with setAccessible and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(Servers.PROPERTY);
        server.close();
    }

    @Test
    public void downloadedEmojiFontIsAppliedAndServedToCompanionApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver write the status that the test then
        // reads.
        final int[] status = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra("status", 0);
            }
        }, new IntentFilter("com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED"));

        // What the emoji detail page's download button does.
        TTFEmojiDownloadService.requestDownload(app, server.url() + "noto.7z", "Noto");
        // requestDownload may start other services as well, so the loop drains the queue until
        // this service's intent appears.
        Intent request = shadowOf(app).getNextStartedService();
        while (request.getComponent() == null
                || !request.getComponent().getClassName().equals(TTFEmojiDownloadService.class.getName())) {
            request = shadowOf(app).getNextStartedService();
        }
        // The service is created and started by hand with the queued intent, since Robolectric
        // only records started services and does not run them.
        Robolectric.buildService(TTFEmojiDownloadService.class, request).create().startCommand(0, 1);
        // 0 is the receiver's default, so any broadcast that carries a status ends the wait.
        com.bralerix.ui.Screens.idleUntil(() -> status[0] != 0);
        assertEquals(1, status[0]);

        // Its apply button.
        GifLoader.getInstance().apply(app, GifLoader.getInstance().getTtfEmoji("Noto"));
        // Asks the emoji provider for the item it reports for the applied font.
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.leagoo.qisiemoji.inputmethod.provider.emoji/item"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Column 0 must be a URI from the app's files provider; the assertion message shows the
        // actual value if it is not.
        assertTrue(cursor.getString(0), cursor.getString(0).startsWith("content://com.leagoo.qisiemoji.inputmethod.provider.files/"));
        // Column 1 is expected to read the string false.
        assertEquals("false", cursor.getString(1));
    }
}
