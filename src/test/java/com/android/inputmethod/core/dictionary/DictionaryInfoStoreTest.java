/*
 * Robolectric test that follows the English main dictionary from absent, to unpacked, to
 * truncated. Before unpacking, the en_US path lookup is expected to return an empty path. After
 * the 7z asset is extracted into the extraction directory, the lookup must return the local file,
 * and the file's length must match the size DictionaryInfoStore records for "en". Shortening the
 * file to 100 bytes must then make the validity check fail.
 */
package com.android.inputmethod.core.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.inputmethod.core.engine.EngineSelector;
import com.bralerix.util.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

/** The bundled English dictionary, once unpacked, is the one en_US uses; a damaged copy is refused. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryInfoStoreTest {

    @Test
    public void unpackedDictionaryIsFoundAndCheckedBySize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DictionaryInfoStore.load(context);
        assertEquals("", DictionaryPaths.getDictionaryFilePath(context, Locale.US,
                EngineSelector.getDictType(Locale.US)));

        File dir = DictionaryPaths.getExtractionDir(context);
        assertTrue(FileUtils2.un7zAssetFile(context, DictionaryPaths.getDictFileName("en") + ".7z",
                dir.getAbsolutePath()).isSuccess());
        File file = DictionaryPaths.getLocalDictFile(context, "en");
        assertEquals(file.getAbsolutePath(), DictionaryPaths.getDictionaryFilePath(context,
                Locale.US, EngineSelector.getDictType(Locale.US)));
        assertTrue(DictionaryInfoStore.isDictFileValid(context, file));

        // The recorded size equals the unpacked length here, so cutting the file to 100 bytes
        // makes the two differ and the same check returns false.
        assertEquals(file.length(), DictionaryInfoStore.getLocalInfo("en").size);
        try (RandomAccessFile damaged = new RandomAccessFile(file, "rw")) {
            damaged.setLength(100);
        }
        assertFalse(DictionaryInfoStore.isDictFileValid(context, file));
    }
}
