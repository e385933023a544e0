package com.android.inputmethod.core.engine;

/**
 * The configuration of the default engine: the main dictionary of the locale and the user's
 * typing history.
 */
public class DefaultEngine implements EngineConfig {
    @Override
    public String[] getDictionaryTypes() {
        return new String[] { "main", "history" };
    }
}
