/*
 * Runs the dictionary download against a StubServer rooted in a temporary folder. setUp writes a
 * French dictionary, packs it into fr.7z, and writes the offer JSON at v1/dicts/download.json. The
 * offer's checksum and size come from the same bytes. One test follows the fetch and download
 * calls the language screen makes and checks the installed copy. The other clears the dictionary
 * manager singleton, runs downloadDict, and checks that the file stays in the dictionary directory
 * and yields words.
 */
package com.bralerix.dictdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.inputmethod.core.dictionary.DictionaryInfoStore;
import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.dictionary.DictionaryPaths;
import com.android.inputmethod.core.dictionary.internal.DictionaryFactory;
import com.android.inputmethod.core.engine.EngineSelector;
import com.bralerix.download.DownloadListener;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.util.HashUtils;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        server = new StubServer(data);
        // RequestManager is initialised once this test's server URL is in the property.
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());

        // a dictionary in the engine's format (stubs/native)
        byte[] dict = "#dict 1\nbonjour 200\n".getBytes("UTF-8");
        // The plain file supplies the archive entry's metadata and the MD5 sent as check_value.
        // The bytes written into the entry are the same array.
        File plain = folder.newFile("fr.dict");
        Files.write(plain.toPath(), dict);
        // Placed at the server root, which matches the download_url built from server.url() plus
        // "fr.7z".
        try (SevenZOutputFile archive = new SevenZOutputFile(new File(data, "fr.7z"))) {
            SevenZArchiveEntry entry = archive.createArchiveEntry(plain, "fr.dict");
            archive.putArchiveEntry(entry);
            archive.write(dict);
            archive.closeArchiveEntry();
        }
        new File(data, "v1/dicts").mkdirs();
        // The offer says a download is needed, with locale fr and version 3. check_value and size
        // describe the unpacked file, which is 20 bytes: "#dict 1\n" is 8 and "bonjour 200\n" is
        // 12.
        Files.write(new File(data, "v1/dicts/download.json").toPath(), ("{\"errorCode\":0,\"data\":{\"need_down\":1,"
                + "\"to_down_locale\":\"fr\",\"dict_info\":{\"download_url\":\"" + server.url() + "fr.7z\","
                + "\"locale\":\"fr\",\"version\":3,\"check_value\":\"" + HashUtils.getMd5(plain) + "\",\"size\":" + dict.length + ","
                + "\"engine_type\":" + EngineSelector.ENGINE_TYPE_LATIN + ",\"type\":0}}}").getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        // Cleared and closed after each test, since setUp starts a new server each time.
        System.clearProperty(Servers.PROPERTY);
        server.close();
    }

    @Test
    public void offeredDictionaryIsDownloadedCheckedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The language screen first asks whether the dictionary is on the device already.
        assertFalse(DictionaryManager.getInstance(app).hasDictionary(Locale.FRENCH, 0));
        // The language screen fetches the offer and downloads it with its notification handler.
        final DictDownloadData[] offer = new DictDownloadData[1];
        DictDownloadManager.getInstance().fetchDictInfo(EngineSelector.getEngineType("fr"), 0, "fr",
                new DictDownloadManager.DictFetchCallback() {
                    @Override
                    public void onFetchSuccess(DictDownloadData dictData) {
                        // The offer is kept so the wait below can compute the copy path. The
                        // download starts inside the callback, as the language screen does.
                        offer[0] = dictData;
                        DictDownloadManager.getInstance().startDownload(dictData,
                                new DownloadListener[] {new DictNotificationHandler(dictData, "French")});
                    }

                    @Override
                    public void onFetchError(int errorCode) {
                    }
                });
        // Waits for the copy to reach 20 bytes, the size of the unpacked dictionary and not of the
        // 7z. The wait therefore ends only once the checked file is in place.
        com.bralerix.ui.Screens.idleUntil(() -> offer[0] != null && new File(DictionaryPaths.getCopyPath(app, offer[0])).length() == 20);
        File installed = new File(DictionaryPaths.getCopyPath(app, offer[0]));
        // Checked and copied to the dictionaries under the name of its version.
        assertEquals(20, installed.length());
        // The name is built from the locale fr, the 0 and the offer's version 3.
        assertEquals("fr_0_3.dict", installed.getName());
    }

    /** On the first run after setup the update check downloads a dictionary before the dictionaries were used. */
    @Test
    public void firstDownloadAfterSetupStaysInstalledAndGivesWords() throws Exception {
        // a fresh process: no dictionary manager of an earlier test's app
        Field manager = DictionaryManager.class.getDeclaredField("instance");
        // Setting the static instance field to null by reflection makes getInstance build a new
        // manager for this test's application.
        manager.setAccessible(true);
        manager.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        int engine = EngineSelector.getEngineType("fr");
        // This one call fetches the offer and downloads it, without a callback from the test.
        DictDownloadManager.getInstance().downloadDict(engine, 0, "fr");
        // The stored dictionary info marks the download as finished, so the test waits for it.
        com.bralerix.ui.Screens.idleUntil(() -> DictionaryInfoStore.getDictionaryInfo(app, engine, 0, "fr") != null);
        assertTrue(new File(DictionaryPaths.getDictionaryDir(app), "fr_0_3.dict").isFile());
        // bonjour is the word in the dictionary file, so a valid result shows that the downloaded
        // file is what the main dictionary reads.
        assertTrue(DictionaryFactory.createMainDictionary(app, Locale.FRENCH, true).isValidWord("bonjour"));
    }
}
