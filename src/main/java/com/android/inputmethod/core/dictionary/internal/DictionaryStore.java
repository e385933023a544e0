package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A dictionary of the user's own words, kept in an updatable dictionary file. Every call on the
 * native dictionary goes through this object's lock: the engine does no locking of its own.
 */
public class DictionaryStore extends BaseDictionary {
    /** the format version of new store files */
    private static final long FORMAT_VERSION = 403;

    protected BinaryDictionary mBinaryDictionary;
    private long mLoadedModified;

    public DictionaryStore(final Context context, final String dictType, final Locale locale,
            final String dictFilePath) {
        super(context, dictType, locale, dictFilePath);
        reloadDictionaryIfRequired();
    }

    /**
     * Opens the store file, creating an empty one the first time.
     */
    @Override
    protected void loadInitialContents() {
        if (mBinaryDictionary != null) {
            mBinaryDictionary.close();
        }
        final File file = new File(mDictFilePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            final HashMap<String, String> attributes = new HashMap<>();
            attributes.put("dictionary", mDictType + ":" + mLocale);
            attributes.put("locale", String.valueOf(mLocale));
            attributes.put("HAS_HISTORICAL_INFO", "1");
            BinaryDictionary.createEmptyDictFile(mDictFilePath, FORMAT_VERSION, attributes);
        }
        mLoadedModified = file.lastModified();
        mBinaryDictionary = new BinaryDictionary(mDictFilePath, 0, file.length(), true, mLocale,
                mDictType, true);
    }

    /**
     * True when something else rewrote the file since it was opened.
     */
    @Override
    protected boolean hasContentChanged() {
        return new File(mDictFilePath).lastModified() != mLoadedModified;
    }

    @Override
    protected void onClose() {
        if (mBinaryDictionary != null) {
            mBinaryDictionary.close();
        }
    }

    @Override
    protected boolean hasValidContents() {
        return mBinaryDictionary != null && mBinaryDictionary.isAvailable();
    }

    /**
     * The user's words are in use when the store file opened.
     */
    public boolean isEnabled() {
        return isAvailable();
    }

    /**
     * Forgets the word: it is suggested no more, here or after the next start.
     */
    public synchronized void removeWord(final String word) {
        if (hasValidContents() && mBinaryDictionary.removeUnigramEntry(word)) {
            flush();
        }
    }

    /**
     * Writes the changes to the file.
     */
    public synchronized void flush() {
        if (hasValidContents()) {
            mBinaryDictionary.flush();
            mLoadedModified = new File(mDictFilePath).lastModified();
        }
    }

    @Override
    public synchronized ArrayList<SuggestedWord> getSuggestions(final ComposedData composedData,
            final NgramContext ngramContext, final long proximityInfoHandle,
            final SessionId sessionId, final int sessionIndex, final float languageWeight,
            final float[] inOutLanguageWeight) {
        if (!hasValidContents()) {
            return null;
        }
        return mBinaryDictionary.getSuggestions(composedData, ngramContext, proximityInfoHandle,
                sessionId, sessionIndex, languageWeight, inOutLanguageWeight);
    }

    @Override
    public synchronized int getFrequency(final String word) {
        return hasValidContents() ? mBinaryDictionary.getFrequency(word) : -1;
    }

    @Override
    public synchronized boolean isValidWord(final String word) {
        return hasValidContents() && mBinaryDictionary.isValidWord(word);
    }
}
