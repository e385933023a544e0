/*
 * Holds one dictionary word: its text, decoded once from code points, its flags, its probability
 * info, and its n-grams as four lists. The constructor stores every array and list as given,
 * without copying, so later changes by the caller show through.
 */
package com.android.inputmethod.latin.makedict;

import com.android.inputmethod.latin.utils.StringUtils;

import java.util.ArrayList;

/**
 * What a dictionary knows about one word: its flags, its probability and the n-grams that end
 * in it.
 */
public final class WordProperty {
    public final String mWord;
    public final boolean mIsNotAWord;
    public final boolean mIsPossiblyOffensive;
    public final boolean mHasNgrams;
    public final boolean mIsBeginningOfSentence;
    /** probability, timestamp, level and count, in that order */
    public final int[] mProbabilityInfo;
    /**
     * The four n-gram lists are stored as given; the constructor does not check that their sizes
     * agree.
     */
    public final ArrayList<int[][]> mNgramPrevWords;
    public final ArrayList<boolean[]> mNgramPrevWordIsBeginningOfSentence;
    public final ArrayList<int[]> mNgramTargets;
    public final ArrayList<int[]> mNgramProbabilityInfo;

    public WordProperty(final int[] codePoints, final boolean isNotAWord,
            final boolean isPossiblyOffensive, final boolean hasNgrams,
            final boolean isBeginningOfSentence, final int[] probabilityInfo,
            final ArrayList<int[][]> ngramPrevWords,
            final ArrayList<boolean[]> ngramPrevWordIsBeginningOfSentence,
            final ArrayList<int[]> ngramTargets, final ArrayList<int[]> ngramProbabilityInfo) {
        // Only the decoded string is kept; the code point array itself is not stored.
        mWord = StringUtils.fromCodePoints(codePoints);
        mIsNotAWord = isNotAWord;
        mIsPossiblyOffensive = isPossiblyOffensive;
        mHasNgrams = hasNgrams;
        mIsBeginningOfSentence = isBeginningOfSentence;
        mProbabilityInfo = probabilityInfo;
        mNgramPrevWords = ngramPrevWords;
        mNgramPrevWordIsBeginningOfSentence = ngramPrevWordIsBeginningOfSentence;
        mNgramTargets = ngramTargets;
        mNgramProbabilityInfo = ngramProbabilityInfo;
    }
}
