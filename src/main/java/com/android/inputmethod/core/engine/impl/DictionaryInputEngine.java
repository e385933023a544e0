/*
 * Suggests words from the facade's getSuggestions, keyed by a single preceding word. That word
 * comes from the text before the cursor or from the last picked suggestion, depending on a
 * setting. Learning stores entries in the history dictionary through addEntry and learnEntry.
 */
package com.android.inputmethod.core.engine.impl;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryFacade;
import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionary;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.suggest.SuggestionResults;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.session.SessionId;
import com.bralerix.inputmethod.keyboard.input.RichInputConnection;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;

public class DictionaryInputEngine extends BaseInputEngine {
    public DictionaryInputEngine(Context context, DictionaryFacade dictionary) {
        super(context, dictionary);
    }

    @Override
    public EngineContext createEngineContext(WordComposer composedData,
                                          SuggestedWord previouslyPickedSuggestion, RichInputConnection inputConnection) {
        KeyboardPrefs settings =
                (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        EngineContext ngramContext;
        // With context from input on, the word comes from the text before the cursor: the last
        // one, or the one before the word being composed.
        if (settings.isContextFromInputEnabled()) {
            ngramContext = new EngineContext(inputConnection.getPrecedingWord(
                    settings.getWordSeparators(), composedData.isComposing() ? 2 : 1));
        } else {
            // Identity comparison with SuggestedWord.EMPTY: when nothing was picked, the context
            // word is null; otherwise it is the picked suggestion's corrected word.
            ngramContext = new EngineContext(SuggestedWord.EMPTY == previouslyPickedSuggestion ? null
                    : previouslyPickedSuggestion.correctedWord);
        }
        return ngramContext;
    }

    @Override
    protected SuggestionResults querySuggestions(WordComposer composedData,
            RichInputConnection inputConnection, EngineContext ngramContext,
                                                 ProximityInfo proximityInfo, SessionId id, int padding) {
        KeyboardPrefs settings =
                (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // Reads the input mode from settings again instead of from the SessionId, and takes only
        // the input codes from it.
        return dictionary.getSuggestions(composedData, ngramContext.previousWords, proximityInfo,
            settings.getInputMode(), id.inputCodes);
    }

    @Override
    protected void learnUserWord(HistoryDictionary dictionary, String key,
            EngineContext ngramContext, String learningWord) {
        // Stores the key and word as one entry; the n-gram context is not part of it.
        dictionary.addEntry(key, learningWord);
    }

    @Override
    protected void learnHistoryWord(HistoryDictionary dictionary, String key,
                                    EngineContext ngramContext, String learningWord,
                                    boolean isValidWord) {
        // The validity flag from the caller is passed straight to the history dictionary.
        dictionary.learnEntry(key, learningWord, isValidWord);
    }
}
