/*
 * Adds a neural n-gram context to the user-history query. Before each non-batch query, when RNN is
 * enabled for the facade's locale, the text before the cursor and the typed word are turned into
 * an NgramContext through currentModel and stored in the engine context under "main". Locale
 * changes load a model from the two-entry cache or from its dictionary file. The "rnn_model"
 * setting forces a fresh load, and close releases every cached model.
 */
package com.android.inputmethod.core.engine.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.dictionary.DictionaryFacade;
import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.core.engine.LocaleChangeCallback;
import com.android.inputmethod.core.engine.suggest.SuggestionResults;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.NgramContextProvider;
import com.android.inputmethod.latin.RnnPredictor;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.session.SessionId;
import com.bralerix.inputmethod.keyboard.input.RichInputConnection;
import com.bralerix.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds an RNN-derived n-gram context to the user-history suggestion query. Models are loaded,
 * swapped and released only on the single background thread of executor, so those tasks run one at
 * a time, in the order they were submitted; they lock the engine, as resolveNgramContext does, so
 * a model is never swapped or released while it predicts.
 */
public class RnnInputEngine extends UserHistoryInputEngine {
    /**
     * Keyed by Locale.toString(). Holds at most two models, and evicting one releases it.
     */
    private LruCache modelCache = new LruCache(2);
    /**
     * The model that resolveNgramContext uses. It stays null until a load task finishes, after
     * clearing, or when no model file exists.
     */
    private RnnPredictor currentModel = null;
    /**
     * Builds NgramContext objects from the current model and the words read before the cursor.
     */
    private NgramContextProvider patterns = new NgramContextProvider();
    private Context appContext2;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Creates a new instance.
     * @param context the context for this instance.
     * @param dictionary the {@code DictionaryFacade} that this object will use to create
     * various suggestions.
     */
    public RnnInputEngine(Context context, DictionaryFacade dictionary) {
        super(context, dictionary);
        appContext2 = context.getApplicationContext();
    }

    /**
     * Returns NgramContext.EMPTY when no model is loaded, when the text before the cursor is only
     * a symbol, or when it is trailing spaces. Empty text or a moved cursor still queries the
     * model, with empty words.
     */
    private synchronized NgramContext resolveNgramContext(final WordComposer wordComposer,
            final RichInputConnection inputConnection) {
        if (currentModel == null || !currentModel.isLoaded()) {
            return NgramContext.EMPTY;
        }
        NgramContext previousContext = NgramContext.EMPTY;
        // Read up to 40 characters before the cursor.
        final CharSequence prevWordsSequence =
                inputConnection.getTextBeforeCursorCached(40, 0);
        if (TextUtils.isEmpty(prevWordsSequence)) {
            previousContext =
                    patterns.getNgramContext(currentModel, "", "", /* isBeginningOfSentence */false);
        } else if (NgramContextProvider.SYMBOL_WORD_PATTERN.matcher(prevWordsSequence).matches()) {
            // prevWordsSequence is a symbol, no prev word context needed.
            previousContext = NgramContext.EMPTY;
        } else if (NgramContextProvider.TRAILING_SPACES_PATTERN.matcher(prevWordsSequence).matches()) {
            // prevWordsSequence are trailing spaces after the symbols or numbers, no prev
            // word context needed either.
            previousContext = NgramContext.EMPTY;
        } else if (wordComposer.isCursorMoved()) {
            // Cursor is moved, no prev word context needed.
            previousContext =
                    patterns.getNgramContext(currentModel, "", "", /* isBeginningOfSentence */false);
        } else {
            // Regular text before the cursor.
            //
            // Surround punctuation with spaces.
            final String prevWordsSequenceProcessed =
                    NgramContextProvider.PUNCTUATION_PATTERN.matcher(prevWordsSequence).replaceAll(" $0 ");
            // lastIndexOf returns -1 when there is no newline, so the line start becomes 0.
            // Otherwise it is the character just after the last newline.
            final int prevNewLinePos =
                    Math.max(0,  prevWordsSequenceProcessed.lastIndexOf('\n') + 1);

            final int prevSpacePos = prevWordsSequenceProcessed.lastIndexOf(' ');
            NgramContext.InputType inputType = NgramContext.InputType.IsComposingWord;
            // By default the context ends where the composing word begins. For "hello there wor"
            // with "wor" composed, the end is 15 - 3 = 12, so the context is "hello there".
            int prevValidPosEnd = prevWordsSequenceProcessed.length() - wordComposer.size();
            if (wordComposer.size() == 0) {
                inputType = NgramContext.InputType.IsPredict;
                // The text here is never empty, because the empty case returned earlier, so the
                // last character can always be read.
                if (prevWordsSequenceProcessed.charAt(prevWordsSequenceProcessed.length() - 1) !=
                        ' ') {
                    // in Composing Last Word type.
                    prevValidPosEnd = Math.max (prevNewLinePos, prevSpacePos + 1);
                    // With nothing composed but no trailing space, the last token is checked. For
                    // "see you 42", the space is at 7 and the end becomes 8, so the tail is "42".
                    CharSequence composeWord = prevWordsSequenceProcessed.subSequence
                            (prevValidPosEnd ,
                                    prevWordsSequenceProcessed.length());
                    // A tail that fails WORD_PATTERN is excluded from the context and the type
                    // records a digit or unknown token, giving "see you" in the example. A tail
                    // that matches stays in the context, with the end reset to the full length.
                    if (!NgramContextProvider.WORD_PATTERN.matcher(composeWord).matches()) {
                        if (NgramContextProvider.NUMBER_PATTERN.matcher(composeWord).matches()) {
                            inputType = NgramContext.InputType.IsComposingDigit;
                        } else {
                            inputType = NgramContext.InputType.IsComposingUnknown;
                        }
                    } else {
                        prevValidPosEnd = prevWordsSequenceProcessed.length() - wordComposer.size();
                    }
                } else {
                    prevValidPosEnd = prevWordsSequenceProcessed.length() - wordComposer.size();
                }
            }
            // The check yields an empty context when the end falls before the line start, for
            // example when the composed word is longer than the text read.
            String prevContextWord = prevNewLinePos <= prevValidPosEnd ? prevWordsSequenceProcessed
                            .substring(prevNewLinePos, prevValidPosEnd).trim() : "";

            previousContext =
                    patterns.getNgramContext(currentModel, prevContextWord,
                            wordComposer.getTypedWord(),
                            /* isBeginningOfSentence */ prevWordsSequence.length() < 40);
            previousContext.setInputType(inputType);
        }
        return previousContext;
    }

    /**
     * The task drops this locale's cached model and releases it, then loads a fresh one from the
     * file path. If the path is empty, currentModel stays null.
     */
    private void updateModel(final Locale locale, final String value) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RnnInputEngine.this) {
                    if (locale == null) {
                        return;
                    }
                    if (LogUtils.isLoggable("RnnInputEngine")) {
                        Log.v("RnnInputEngine", "updateModel");
                    }
                    String localeStr = locale.toString();
                    currentModel = modelCache.remove(localeStr);
                    if (currentModel != null) {
                        if (LogUtils.isLoggable("RnnInputEngine")) {
                            Log.v("RnnInputEngine", "updateModel delete old model.");
                        }
                        currentModel.release();
                        currentModel = null;
                    }
                    String path = DictionaryManager.getInstance(appContext2)
                            .getDictionaryFilePath(locale, 9, 0);
                    if (!TextUtils.isEmpty(path)) {
                        currentModel = new RnnPredictor();
                        currentModel.load(appContext2, path);
                        modelCache.put(localeStr, currentModel);
                    }
                }
            }
        });
    }
    /**
     * A cache hit reuses the loaded model without reading the file again. A miss loads from the
     * dictionary file path and stores the result, which may evict and release the older entry.
     */
    private void loadCachedModel(final Locale locale) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RnnInputEngine.this) {
                    if (locale == null) {
                        return;
                    }
                    String localeStr = locale.toString();
                    if (modelCache.containsKey(localeStr)) {
                        currentModel = modelCache.get(localeStr);
                        if (LogUtils.isLoggable("RnnInputEngine")) {
                            Log.v("RnnInputEngine", "RNNModelCache hit");
                        }
                    } else {
                        String path = DictionaryManager.getInstance(appContext2)
                                .getDictionaryFilePath(locale, 9, 0);
                        if (!TextUtils.isEmpty(path)) {
                            currentModel = new RnnPredictor();
                            currentModel.load(appContext2, path);
                            modelCache.put(localeStr, currentModel);
                        }
                    }
                }
            }
        });
    }
    /**
     * Releases every cached model before clearing the map, so no model stays loaded after close.
     */
    private void clearModelCache() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (RnnInputEngine.this) {
                    for (String key : modelCache.keySet()) {
                        modelCache.get(key).release();
                    }
                    modelCache.clear();
                    currentModel = null;
                }
            }
        });
    }

    @Override
    protected SuggestionResults querySuggestions(WordComposer wordComposer,
            RichInputConnection inputConnection, EngineContext context, ProximityInfo proximityInfo,
            SessionId id, int timeoutMillis) {
        SuggestionResults suggestionResults;
        // Batch input and locales without RNN go straight to the user-history query with the
        // context unchanged.
        if (!wordComposer.isBatchInput() && EngineSelector.isRnnEnabled(appContext2, this.dictionary.getLocale())) {
            NgramContext previousContext = resolveNgramContext(wordComposer, inputConnection);
            // Only a valid context is stored, so an EMPTY result never overwrites the "main"
            // entry.
            if (previousContext.isValid()) {
                context.putNgramContext("main", previousContext);
            }
        }
        suggestionResults = super.querySuggestions(wordComposer, inputConnection, context,
                proximityInfo, id, timeoutMillis);
        return suggestionResults;
    }

    /*
     * Reloads the RNN model when its setting changes.
     */
    @Override
    public void updateSetting(String key, String value) {
        // Any other key goes on to the facade unchanged.
        if ("rnn_model".equals(key)) {
            updateModel(dictionary.getLocale(), value);
        } else {
            super.updateSetting(key, value);
        }

    }
    @Override
    public void onLocaleChanged(Locale locale) {
        // The facade's locale is set before the model load is queued.
        super.onLocaleChanged(locale);
        loadCachedModel(locale);
        if (LogUtils.isLoggable("RnnInputEngine")) {
            Log.v("RnnInputEngine", "onLocaleChanged " + locale);
        }
    }

    @Override
    public void onLocaleChanged(Locale locale, LocaleChangeCallback callback) {
        // The base two-argument form does nothing, so here only the model load happens and the
        // facade locale is not changed.
        super.onLocaleChanged(locale, callback);
        loadCachedModel(locale);
    }

    @Override
    public void close() {
        super.close();
        clearModelCache();
        // shutdown still runs tasks already queued, so the clear task submitted just before it
        // still releases the models; any later execute call is rejected.
        executor.shutdown();
    }

    /**
     * Uses LinkedHashMap's default insertion order, so the eldest entry is the one put first; get
     * and containsKey do not reorder entries.
     */
    class LruCache extends LinkedHashMap<String, RnnPredictor> {
        private int mCapacity;

        LruCache(int capacity) {
            this.mCapacity = capacity;
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<String, RnnPredictor> eldest) {
            // LinkedHashMap asks this after every put. With capacity 2, a third locale gives size
            // 3, so the first-inserted model is released and removed.
            boolean res = size() > mCapacity;
            if (res) {
                eldest.getValue().release();
                if (LogUtils.isLoggable("RnnInputEngine")) {
                    Log.v("RnnInputEngine", "removeEldestEntry");
                }
            }
            return res;
        }

    }
}
