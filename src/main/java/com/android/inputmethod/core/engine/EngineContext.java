package com.android.inputmethod.core.engine;

import com.android.inputmethod.latin.NgramContext;

import java.util.HashMap;

/**
 * What an engine knows about the text before the word being typed, for one suggestion query:
 * the previous words as text, and n-gram contexts, one for all dictionaries and others for single
 * dictionary types (the RNN engine puts its context under "main").
 */
public class EngineContext {
    /** the text before the cursor, or the last picked word; null when unknown */
    public final String previousWords;
    private final NgramContext ngramContext;
    private final HashMap<String, NgramContext> dictionaryContexts = new HashMap<>();

    public EngineContext(final CharSequence previousWords) {
        this.previousWords = previousWords == null ? null : previousWords.toString();
        this.ngramContext = NgramContext.EMPTY;
    }

    public EngineContext(final NgramContext ngramContext) {
        this.previousWords = null;
        this.ngramContext = ngramContext == null ? NgramContext.EMPTY : ngramContext;
    }

    public NgramContext getNgramContext() {
        return ngramContext;
    }

    /**
     * The context for the dictionary type: its own when one was put, else the common one.
     */
    public NgramContext getNgramContext(final String dictType) {
        final NgramContext context = dictionaryContexts.get(dictType);
        return context != null ? context : ngramContext;
    }

    public void putNgramContext(final String dictType, final NgramContext context) {
        dictionaryContexts.put(dictType, context);
    }
}
