package com.android.inputmethod.core.engine;

/**
 * What an engine needs loaded for a locale: the types of dictionary it searches.
 */
public interface EngineConfig {
    /**
     * The dictionary types to open ("main", "history", ...).
     */
    String[] getDictionaryTypes();
}
