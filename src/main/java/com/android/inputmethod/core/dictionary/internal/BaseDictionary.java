package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;

import java.util.Locale;

/**
 * A dictionary whose contents are loaded on the Java side and loaded again when they change.
 * Subclasses say how to load, whether the source changed and whether what they hold is usable.
 */
public abstract class BaseDictionary extends Dictionary {
    protected final Context mContext;
    protected final Locale mLocale;
    protected final String mDictFilePath;
    private boolean mLoaded;

    public BaseDictionary(final Context context, final String dictType, final Locale locale,
            final String dictFilePath) {
        super(dictType);
        mContext = context;
        mLocale = locale;
        mDictFilePath = dictFilePath;
    }

    /**
     * Loads the contents the first time, and again whenever the source has changed since.
     */
    public final synchronized void reloadDictionaryIfRequired() {
        if (!mLoaded || hasContentChanged()) {
            loadInitialContents();
            mLoaded = true;
        }
    }

    protected abstract void loadInitialContents();

    protected abstract boolean hasContentChanged();

    protected abstract void onClose();

    protected abstract boolean hasValidContents();

    @Override
    public boolean isAvailable() {
        return hasValidContents();
    }

    @Override
    public synchronized void close() {
        onClose();
        mLoaded = false;
    }
}
