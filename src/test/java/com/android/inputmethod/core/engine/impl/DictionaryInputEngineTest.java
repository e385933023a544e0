/*
 * Walks one engine through suggestion, learning, removal and a locale switch on a real unpacked
 * en_US dictionary. The dictionary manager first makes sure the local English file exists. A
 * Dictionary is then loaded for Locale.US with the default engine and wrapped by a
 * DictionaryInputEngine. That engine gets an input connection of a bare InputMethodService and a
 * key layout with no keys. The same composer, context, connection and layout are reused for every
 * suggest call, so each step sees what the previous one left.
 */
package com.android.inputmethod.core.engine.impl;

import static org.junit.Assert.*;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

import com.android.inputmethod.core.dictionary.Dictionary;
import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.engine.DefaultEngine;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.RichInputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DictionaryInputEngineTest {
    @Test
    public void suggestsLearnsAndSwitchesLocale() {
        Context context = RuntimeEnvironment.getApplication();
        AppHelper.setContext(context);
        assertTrue(DictionaryManager.getInstance(context).ensureLocalDictionary("en_US"));
        Dictionary dictionary = new Dictionary(context);
        dictionary.load(Locale.US, new DefaultEngine());
        assertTrue(dictionary.hasMainDictionary());
        DictionaryInputEngine engine = new DictionaryInputEngine(context, dictionary);
        RichInputConnection connection = new RichInputConnection(
                Robolectric.buildService(InputMethodService.class).create().get());
        // Five empty arrays: a layout with no key geometry at all.
        ProximityInfo keys = new ProximityInfo(new int[0], new int[0], new int[0], new int[0], new int[0]);

        WordComposer composer = new WordComposer();
        composer.setComposedText("Helo");
        EngineContext ctx = engine.createEngineContext(composer, SuggestedWord.EMPTY, connection);
        SuggestedWords words = engine.suggest(composer, connection, ctx, keys, null, 0, 0);
        System.out.println(words);
        // The typed "Helo" comes back at index 0, and the correction must appear further down as
        // "Hello", capitalised like the input.
        assertEquals("Helo", words.getWord(0));
        boolean found = false;
        for (int i = 0; i < words.size(); i++) found |= words.getWord(i).equals("Hello");
        assertTrue(found);

        engine.learnWord("good", ctx, "zorblax");
        composer.setComposedText("zorb");
        words = engine.suggest(composer, connection, ctx, keys, null, 0, 0);
        System.out.println(words);
        // Index 1 because, as with "Helo" above, the typed text itself holds index 0.
        assertEquals("zorblax", words.getWord(1));
        engine.removeUserWord("zorblax");
        words = engine.suggest(composer, connection, ctx, keys, null, 0, 0);
        System.out.println(words);
        // After removal only one entry is left, so "zorblax" is no longer offered beside the typed
        // text.
        assertEquals(1, words.size());

        // Only English was prepared, so after the switch to French the dictionary reports the new
        // locale but is expected to have no main dictionary.
        engine.onLocaleChanged(Locale.FRANCE);
        assertEquals(Locale.FRANCE, dictionary.getLocale());
        assertFalse(dictionary.hasMainDictionary());
    }
}
