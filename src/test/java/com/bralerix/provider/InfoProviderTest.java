/*
 * Checks the info content provider's sticker-group path: insert by key, query by the returned URI,
 * delete, then query again. Before each test a stub HTTP server is pointed at a temporary folder
 * holding one sticker group file. RequestManager is initialised only after the server property is
 * set. The name the query must return appears only in that served file.
 */
package com.bralerix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {
    private static final Uri STICKERS = Uri.parse("content://com.leagoo.qisiemoji.inputmethod.provider.info/sticker2");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "v1/stickers2").mkdirs();
        Files.write(new File(data, "v1/stickers2/cats.json").toPath(),
                "{\"errorCode\":0,\"data\":{\"key\":\"cats\",\"name\":\"Cats\",\"icon\":\"http://img/cats.png\"}}".getBytes("UTF-8"));
        server = new StubServer(data);
        // Set before init below; tearDown clears it, so later tests do not see this server.
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty(Servers.PROPERTY);
        server.close();
    }

    @Test
    public void companionAppAddsReadsAndRemovesAStickerGroup() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", "cats");
        Uri added = resolver.insert(STICKERS, values);
        // The new row's URI is the collection URI with the group key appended, here
        // .../sticker2/cats.
        assertEquals(STICKERS + "/cats", String.valueOf(added));

        Cursor cursor = resolver.query(added, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Cats", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        // delete reports exactly one row removed for the single group.
        assertEquals(1, resolver.delete(added, null, null));
        Cursor gone = resolver.query(added, null, null, null, null);
        // After removal the provider may answer with no cursor or with an empty one; both pass.
        assertTrue(gone == null || gone.getCount() == 0);
    }
}
