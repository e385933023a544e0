package com.android.inputmethod.core.engine;

/**
 * The words an engine knows, as the keyboard asks about them.
 */
public interface WordDictionary {
    /** whether the word is a correct word of the language */
    boolean isValidWord(String word);

    /** whether any dictionary of the engine (the user's included) has the word */
    boolean hasWord(String word);
}
