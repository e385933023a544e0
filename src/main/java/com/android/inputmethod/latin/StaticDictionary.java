package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.core.dictionary.internal.BaseDictionary;

import java.util.Locale;

/**
 * An empty dictionary that loads nothing.
 */
public class StaticDictionary extends BaseDictionary {

    /**
     * Creates a dummy dictionary.
     */
    public StaticDictionary(Context context, String dictType, Locale locale, String dictFilePath) {
        // Because contents are never valid and never change, any load started here adds no words.
        super(context, dictType, locale, dictFilePath);
        reloadDictionaryIfRequired();
    }

    @Override
    protected void loadInitialContents() {
        // Doesn't load anything.
    }

    @Override
    protected boolean hasContentChanged() {
        return false;
    }

    @Override
    protected void onClose() {
        // Do nothing.
    }

    @Override
    protected boolean hasValidContents() {
        return false;
    }
}
