package com.android.inputmethod.core.dictionary.internal.history;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.DictionaryStore;
import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.makedict.WordProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The words the user typed, learned with the word before them. Each time a word is learned its
 * frequency (and that of the pair) rises by a step; aging lowers every learned word a little, so
 * words not typed for a long time drop out.
 */
public class HistoryDictionary extends DictionaryStore {
    /** how much one typing of a word adds to its frequency (of 255) */
    public static final int FREQUENCY_STEP = 16;
    /** how much one aging lowers a word's frequency */
    public static final int DECAY_STEP = 1;

    private static final Set<HistoryDictionary> sInstances =
            Collections.newSetFromMap(new WeakHashMap<HistoryDictionary, Boolean>());

    public HistoryDictionary(final Context context, final Locale locale, final String dictFilePath) {
        super(context, "history", locale, dictFilePath);
        synchronized (sInstances) {
            sInstances.add(this);
        }
    }

    /**
     * The history dictionaries that are open, for aging.
     */
    public static ArrayList<HistoryDictionary> getInstances() {
        synchronized (sInstances) {
            return new ArrayList<>(sInstances);
        }
    }

    /**
     * Learns word, typed after the word key ("" or null for none).
     */
    public void addEntry(final String key, final String word) {
        learnEntry(key, word, true);
    }

    /**
     * Learns word after the word key; isValid tells whether it is a dictionary word.
     */
    public void learnEntry(final String key, final String word, final boolean isValid) {
        addNgramEntry(TextUtils.isEmpty(key) ? NgramContext.EMPTY : new NgramContext(key), word,
                isValid, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Learns the word on its own.
     */
    public void addWord(final String word) {
        addNgramEntry(NgramContext.EMPTY, word, true, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Learns the word after the context's previous word.
     *
     * @param timestamp the time of typing, in seconds
     */
    public synchronized void addNgramEntry(final NgramContext ngramContext, final String word,
            final boolean isValid, final int timestamp) {
        if (!hasValidContents() || TextUtils.isEmpty(word)
                || word.length() > BinaryDictionary.MAX_WORD_LENGTH) {
            return;
        }
        if (mBinaryDictionary.updateEntriesForWordWithNgramContext(ngramContext, word, isValid,
                FREQUENCY_STEP, timestamp)) {
            flush();
        }
    }

    /**
     * Ages the learned words: each loses DECAY_STEP of its frequency, and those at 0 are
     * removed.
     */
    public synchronized void decay() {
        if (!hasValidContents()) {
            return;
        }
        final ArrayList<WordProperty> words = new ArrayList<>();
        int wordId = 0;
        do {
            final BinaryDictionary.NextWordProperty next =
                    mBinaryDictionary.getNextWordProperty(wordId);
            if (next.wordProperty.mWord.isEmpty()) {
                break;
            }
            words.add(next.wordProperty);
            wordId = next.nextWordId;
        } while (wordId != 0);
        for (final WordProperty property : words) {
            final int probability = property.mProbabilityInfo[
                    BinaryDictionary.FORMAT_WORD_PROPERTY_PROBABILITY_INDEX] - DECAY_STEP;
            if (probability <= 0) {
                mBinaryDictionary.removeUnigramEntry(property.mWord);
            } else {
                mBinaryDictionary.addUnigramEntry(property.mWord, null, probability,
                        property.mIsNotAWord, property.mIsPossiblyOffensive, true,
                        property.mProbabilityInfo[BinaryDictionary.FORMAT_WORD_PROPERTY_TIMESTAMP_INDEX],
                        0);
            }
        }
        flush();
    }
}
