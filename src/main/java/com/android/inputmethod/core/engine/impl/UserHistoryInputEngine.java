/*
 * Queries the facade's context-aware suggestions with a full n-gram context, and learns words and
 * n-gram entries into the history dictionary. The context comes from text before the cursor
 * without spaces for Thai, from the previous words when that setting is on, and otherwise from
 * whether a suggestion was picked. RnnInputEngine builds on this query.
 */
package com.android.inputmethod.core.engine.impl;

import android.content.Context;
import android.os.SystemClock;

import com.android.inputmethod.core.dictionary.DictionaryFacade;
import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionary;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.suggest.SuggestionResults;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.session.SessionId;
import com.bralerix.inputmethod.keyboard.input.RichInputConnection;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;

public class UserHistoryInputEngine extends BaseInputEngine {

    public UserHistoryInputEngine(Context context, DictionaryFacade dictionary) {
        super(context, dictionary);
    }

    @Override
    public EngineContext createEngineContext(WordComposer composedData,
                                          SuggestedWord previouslyPickedSuggestion, RichInputConnection inputConnection) {
        KeyboardPrefs settings =
                (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        EngineContext ngramContext;
        // Thai is checked first, so the setting below has no effect for Thai.
        if (isThaiLocale()) {
            ngramContext = new EngineContext(inputConnection.getNgramContextNoSpace());
        } else if (settings.isContextFromInputEnabled()) {
            // The word count comes from settings. The second argument is 2 while composing and 1
            // otherwise.
            ngramContext = new EngineContext(inputConnection.getNgramContextFromPrevWords(
                    settings.getNgramWordCount(), composedData.isComposing() ? 2 : 1));
        } else {
            // An empty context when nothing was picked before, and NgramContext.DEFAULT otherwise.
            ngramContext = new EngineContext(SuggestedWord.EMPTY == previouslyPickedSuggestion
                    ? NgramContext.createEmpty(0) : NgramContext.DEFAULT);
        }
        return ngramContext;
    }

    @Override
    protected SuggestionResults querySuggestions(WordComposer composedData,
            RichInputConnection inputConnection, EngineContext ngramContext,
            ProximityInfo proximityInfo, SessionId id, int padding) {
        // The composer is converted to composed data, and the SessionId and padding go to the
        // facade unchanged.
        return dictionary.getContextSuggestions(composedData.toComposedData(), ngramContext,
            proximityInfo, id, padding);
    }

    @Override
    protected void learnUserWord(HistoryDictionary dictionary, String key,
                                 EngineContext ngramContext, String learningWord) {
        // Only the learned word is stored; the key and context are not used in this engine.
        dictionary.addWord(learningWord);
    }

    @Override
    protected void learnHistoryWord(HistoryDictionary dictionary, String key,
                                    EngineContext ngramContext, String learningWord,
                                    boolean isValidWord) {
        // Entries are added only when the first previous word is not an empty string. The
        // timestamp is in whole seconds since the epoch, cast to int.
        if (!"".equals(ngramContext.getNgramContext().getNthPrevWord(1))) {
            dictionary.addNgramEntry(ngramContext.getNgramContext(), learningWord, isValidWord,
                (int) (System.currentTimeMillis() / 1000));
        }
    }
}
