package com.android.inputmethod.core.dictionary.internal.decay;

import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionary;

/**
 * Ages what the history dictionaries learned; the keyboard runs it at most once an hour.
 */
public final class DictionaryDecayer {
    private DictionaryDecayer() {
    }

    public static void decay() {
        for (final HistoryDictionary dictionary : HistoryDictionary.getInstances()) {
            dictionary.decay();
        }
    }
}
