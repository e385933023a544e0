/*
 * Unpacks the bundled English 7z asset into the directory of the local dictionary file. The file
 * is then opened directly as a BinaryDictionary over its whole length, and the misspelling "helo"
 * must get "hello" among its suggestions.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryPaths;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.bralerix.util.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BinaryDictionaryTest {
    @Test
    public void typoInTheMainDictionaryGetsItsCorrection() {
        Context context = RuntimeEnvironment.getApplication();
        File file = DictionaryPaths.getLocalDictFile(context, "en");
        FileUtils2.un7zAssetFile(context, DictionaryPaths.getDictFileName("en") + ".7z",
                file.getParent());
        // Offset 0 and the file's full length map the whole unpacked file.
        BinaryDictionary dictionary = new BinaryDictionary(file.getAbsolutePath(), 0,
                file.length(), true, Locale.US, "main");
        assertTrue(dictionary.isValidDictionary());

        WordComposer composer = new WordComposer();
        composer.setComposedText("helo");
        ProximityInfo keys = new ProximityInfo(new int[0], new int[0], new int[0], new int[0],
                new int[0]);
        ArrayList<SuggestedWord> suggestions =
                dictionary.getSuggestions(composer, null, keys, true, null);
        ArrayList<String> words = new ArrayList<>();
        for (SuggestedWord suggestion : suggestions) {
            words.add(suggestion.word);
        }
        // The message is the whole word list, so a failure shows what came back instead.
        assertTrue(words.toString(), words.contains("hello"));
        dictionary.close();
    }
}
