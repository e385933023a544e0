/*
 * Robolectric tests of the user history dictionary backed by a file in a temporary folder. open
 * sets the app context and builds an en_US dictionary on that file. suggest looks up a typed
 * prefix under a previous-word context and returns only the words. One test checks that a learned
 * word survives reopening the file and disappears after removal; the other checks next-word
 * prediction after "good".
 */
package com.android.inputmethod.core.dictionary.internal.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.latin.GestureBuffer;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;
import com.bralerix.application.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryDictionaryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HistoryDictionary open(File file) {
        // Set on every open, so each dictionary is built while the current Robolectric application
        // is the app context.
        AppHelper.setContext(RuntimeEnvironment.getApplication());
        return new HistoryDictionary(RuntimeEnvironment.getApplication(), Locale.US,
                file.getAbsolutePath());
    }

    private static ArrayList<String> suggest(HistoryDictionary dictionary, String typed,
            NgramContext context) {
        // Only the typed text and the previous-word context vary between calls; every other
        // argument is fixed.
        ArrayList<SuggestedWord> suggestions = dictionary.getSuggestions(
                new ComposedData(new GestureBuffer(0), false, typed), context, 0,
                new SessionId(0, null), 0, 1.0f, null);
        ArrayList<String> words = new ArrayList<>();
        for (SuggestedWord suggestion : suggestions) {
            words.add(suggestion.word);
        }
        return words;
    }

    @Test
    public void learnedWordIsSuggestedUntilRemoved() throws Exception {
        File file = new File(folder.getRoot(), "UserHistoryDictionary.en_US.dict");
        open(file).addWord("zorblax");

        // A second instance over the same path, so finding the word through it checks that the
        // addition outlived the first instance.
        HistoryDictionary reopened = open(file);
        assertTrue(suggest(reopened, "zorb", NgramContext.EMPTY).contains("zorblax"));

        reopened.removeWord("zorblax");
        // A third instance is opened for the check, so the removal must also reach the file, not
        // just the instance it was made on.
        assertFalse(suggest(open(file), "zorb", NgramContext.EMPTY).contains("zorblax"));
    }

    @Test
    public void wordLearnedAfterAnotherIsPredictedNext() {
        HistoryDictionary dictionary = open(new File(folder.getRoot(), "history.dict"));
        dictionary.addNgramEntry(new NgramContext("good"), "morning", true,
                (int) (System.currentTimeMillis() / 1000));

        // An empty typed string with "good" as the previous word asks for a prediction, and
        // "morning" must come first.
        ArrayList<String> next = suggest(dictionary, "", new NgramContext("good"));
        assertEquals("morning", next.get(0));
    }
}
