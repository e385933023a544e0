/*
 * Wraps a DictionaryFacade as the WordDictionary an engine hands out, passing both word checks
 * straight to it so callers see only the two questions and not the facade.
 */
package com.android.inputmethod.core.engine.impl;

import com.android.inputmethod.core.dictionary.DictionaryFacade;
import com.android.inputmethod.core.engine.WordDictionary;

/**
 * The words of an engine's dictionaries.
 */
class DefaultWordDictionary implements WordDictionary {
    private final DictionaryFacade dictionary;

    DefaultWordDictionary(final DictionaryFacade dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public boolean isValidWord(final String word) {
        return dictionary.isValidWord(word);
    }

    @Override
    public boolean hasWord(final String word) {
        return dictionary.hasWord(word);
    }
}
