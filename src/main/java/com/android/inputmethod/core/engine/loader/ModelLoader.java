package com.android.inputmethod.core.engine.loader;

import android.content.Context;

import java.util.Map;

/**
 * Loads a language model: its word and character vocabularies and the model itself.
 */
public interface ModelLoader {
    /**
     * Loads the model and tells the listener the outcome.
     */
    void load(Context context, LoadListener listener);

    /**
     * Drops the loader's hold on the model; a load still running then reports nothing.
     */
    void release();

    interface LoadListener {
        void onLoadFailed();

        void onModelLoaded(Map<String, Integer> vocab, Map<String, Integer> charVocab,
                Map<Integer, String> idToWord, byte[] model);
    }
}
