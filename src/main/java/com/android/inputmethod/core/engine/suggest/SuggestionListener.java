package com.android.inputmethod.core.engine.suggest;

/**
 * Receives suggestions that are computed asynchronously.
 *
 * @param <T> the type of the suggestions
 */
public interface SuggestionListener<T> {
    /**
     * @param suggestions the suggestions found
     * @param hasRelation whether they relate to the current input
     */
    void onSuggestion(T suggestions, boolean hasRelation);
}
