/*
 * Wraps a native dictionary handle, opened from a file region or created in memory, and offers
 * lookups, edits, flushing, format migration and suggestion queries over it. Almost every method
 * checks isAvailable (a non-zero handle), converts strings to code point arrays and calls one of
 * two families of static natives: those ending in KikaNative and the plain ones. EngineSelector
 * picks the family at call time, and mKikaNativeDict records which family opened the handle. Edits
 * set mHasUpdated; flushing writes the file, then closes and reopens it, which also drops every
 * cached traverse session. Suggestions for composed data run through per-session
 * DicTraverseSession buffers, while the string-based calls share output arrays held in fields.
 */
package com.android.inputmethod.latin;

import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;
import com.android.inputmethod.latin.suggest.NativeSuggestOptions;
import com.android.inputmethod.latin.makedict.DictionaryHeader;
import com.android.inputmethod.latin.makedict.FormatSpecNew;
import com.android.inputmethod.latin.makedict.UnsupportedFormatException;
import com.android.inputmethod.latin.makedict.WordProperty;
import com.android.inputmethod.latin.utils.BinaryDictionaryUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.utils.WordInputEventForPersonalization;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements a compacted, binary dictionary of standard words.
 */
public final class BinaryDictionary extends Dictionary {

    private static final String TAG = "BinaryDictionary";
    /**
     * Longest word, in code points, that the buffers hold; also the stride of each result slot in
     * the flat output arrays, so result j occupies indices j * 48 up to j * 48 + 47.
     */
    public static final int MAX_WORD_LENGTH = 48;
    public static final int NOT_A_VALID_TIMESTAMP = -1;
    /**
     * Capacity of the previous-word arrays built in getSuggestions(String, ...), where the native
     * is told that zero previous words are present.
     */
    public static final int MAX_PREV_WORD_COUNT_FOR_N_GRAM = 3;
    /**
     * Positions inside the probability info array that getWordPropertyKikaNative fills; the last
     * constant is that array's length.
     */
    public static final int FORMAT_WORD_PROPERTY_PROBABILITY_INDEX = 0;
    public static final int FORMAT_WORD_PROPERTY_TIMESTAMP_INDEX = 1;
    public static final int FORMAT_WORD_PROPERTY_LEVEL_INDEX = 2;
    public static final int FORMAT_WORD_PROPERTY_COUNT_INDEX = 3;
    public static final int FORMAT_WORD_PROPERTY_OUTPUT_PROBABILITY_INFO_COUNT = 4;

    /**
     * Query strings for property lookups; getPropertyForTests forwards whatever query it receives
     * unchanged to the native side.
     */
    public static final String UNIGRAM_COUNT_QUERY = "UNIGRAM_COUNT";
    public static final String BIGRAM_COUNT_QUERY = "BIGRAM_COUNT";
    public static final String MAX_UNIGRAM_COUNT_QUERY = "MAX_UNIGRAM_COUNT";
    public static final String MAX_BIGRAM_COUNT_QUERY = "MAX_BIGRAM_COUNT";

    /**
     * Suffix of the temporary file that migrateTo writes the converted dictionary into before
     * renaming it over the original path.
     */
    public static final String DICT_FILE_NAME_SUFFIX_FOR_MIGRATION = ".migrate";
    // If a directory with this suffix exists next to the dictionary file, a previous
    // migration did not finish.
    public static final String DIR_NAME_SUFFIX_FOR_RECORD_MIGRATION = ".migrating";

    /**
     * shouldAutoCommit needs a confidence strictly above this value, so a confidence of exactly
     * 1,000,000 does not auto-commit.
     */
    private static final int CONFIDENCE_TO_AUTO_COMMIT = 1000000;
    /**
     * Positions inside the boolean flag array that getWordPropertyKikaNative fills;
     * FORMAT_WORD_PROPERTY_OUTPUT_FLAG_COUNT is that array's length.
     */
    private static final int FORMAT_WORD_PROPERTY_IS_NOT_A_WORD_INDEX = 0;
    private static final int FORMAT_WORD_PROPERTY_IS_POSSIBLY_OFFENSIVE_INDEX = 1;
    private static final int FORMAT_WORD_PROPERTY_HAS_NGRAMS_INDEX = 2;
    private static final int FORMAT_WORD_PROPERTY_HAS_SHORTCUTS_INDEX = 3;
    private static final int FORMAT_WORD_PROPERTY_IS_BEGINNING_OF_SENTENCE_INDEX = 4;
    private static final int FORMAT_WORD_PROPERTY_OUTPUT_FLAG_COUNT = 5;
    /**
     * Cap applied to the result count of dictionaries whose type is not "main" in
     * getSuggestionsWithSessionId.
     */
    private static final int RESULTS_COUNT_IN_STRIP = 3;

    /**
     * Used for the initial open and for every flush, migration and reopen, so flushing writes back
     * to the same file that was loaded.
     */
    private final String mDictFilePath;
    private final boolean mIsUpdatable;
    private final Locale mLocale;
    /**
     * Byte length given at construction, 0 for on-memory dictionaries; each new DicTraverseSession
     * receives it, and reopening does not update it.
     */
    private final long mDictSize;

    /**
     * Set only by edits that succeed; flushNew and flushWithGCIfHasUpdated write nothing while it
     * is false. loadDictionary clears it whenever the KikaNative family opens the file.
     */
    private boolean mHasUpdated;
    /**
     * Number of result slots in the shared output arrays, so mOutputCodePoints holds 18 * 48 = 864
     * code points.
     */
    private static final int MAX_RESULTS = 18;

    /**
     * Native handle; 0 means never opened, failed to open or closed, and isAvailable tests for
     * exactly that.
     */
    private long mNativeDict = 0L;
    /**
     * One params object reused for every suggestion timing event; each putParam overwrites the
     * value left by the previous call.
     */
    private Analytics.Params mExtra;
    private final boolean mUseFullEditDistance;
    /**
     * Buffers shared by getSuggestions(String, ...) and getSuggestionsWithSessionId: the natives
     * write into them and the caller reads them back straight away. mInputCodePoints is reset to
     * -1 before each call, so slots past the input hold -1.
     */
    private final int[] mInputCodePoints = new int[MAX_WORD_LENGTH];
    private final int[] mOutputCodePoints = new int[MAX_RESULTS * MAX_WORD_LENGTH];
    private final int[] mSpaceIndices = new int[MAX_RESULTS];
    private final int[] mOutputScores = new int[MAX_RESULTS];
    private final int[] mOutputTypes = new int[MAX_RESULTS];
    /**
     * One-element array that receives the first word's auto-commit confidence; every suggestion
     * built from one native call gets this same value.
     */
    private final int[] mOutputAutoCommitFirstWordConfidence = new int[1];

    /**
     * Packs options for the native call: full edit distance is set once at construction, while the
     * batch flag and feature flags are set on each call.
     */
    private final NativeSuggestOptions mNativeSuggestOptions = new NativeSuggestOptions();

    /**
     * Traverse sessions keyed by session id, kept in one map per native family; the current engine
     * selection decides which map is read, and each map is locked on itself.
     */
    private final SparseArray<DicTraverseSession> mDicTraverseSessions =
            CollectionUtils.newSparseArray();
    private final SparseArray<DicTraverseSession> mDicTraverseSessionsKika =
            CollectionUtils.newSparseArray();

    /**
     * Initialised only by the on-memory constructor for a hi_HINGLISH main dictionary, and
     * released in closeInternalLocked under the same locale and type test.
     */
    private HinglishModel mHinglishModel = new HinglishModel();

    // Whether the handle came from the standard engine's natives, which an on-memory dictionary
    // always uses; it is closed with the same engine's routine.
    private boolean mKikaNativeDict = true;

    /**
     * Constructor for the binary dictionary.
     */
    public BinaryDictionary(final String filename, final long offset, final long length,
            final boolean useFullEditDistance, final Locale locale, final String dictType,
            final boolean isUpdatable) {
        super(dictType);
        mLocale = locale;
        mDictSize = length;
        mDictFilePath = filename;
        // The flag is kept twice: the options object serves the string-based suggestion calls, and
        // the field feeds traverseState on the composed-data path.
        mNativeSuggestOptions.setUseFullEditDistance(useFullEditDistance);
        mIsUpdatable = isUpdatable;
        mHasUpdated = false;
        mUseFullEditDistance = useFullEditDistance;

        // Created before loadDictionary runs, so the timing report path always finds a params
        // object.
        mExtra = Analytics.newParams();
        // Opens the region from offset for length bytes; if the file is missing or the open fails,
        // mNativeDict stays 0 and every method that checks availability returns its empty result.
        loadDictionary(filename, offset, length, isUpdatable);
    }

    /**
     * Constructor for a read-only dictionary file, as the main dictionaries are opened.
     */
    public BinaryDictionary(final String filename, final long offset, final long length,
            final boolean useFullEditDistance, final Locale locale, final String dictType) {
        // Same as the full constructor with isUpdatable false, so the handle is opened read-only.
        this(filename, offset, length, useFullEditDistance, locale, dictType, false);
    }

    /**
     * Constructor for an on-memory dictionary.
     */
    public BinaryDictionary(final String filename, final boolean useFullEditDistance,
                            final Locale locale, final String dictType, final long capacity,
                            final Map<String, String> attributeMap) {
        super(dictType);
        mDictSize = 0;
        mDictFilePath = filename;
        mIsUpdatable = true;
        mHasUpdated = false;
        mUseFullEditDistance = useFullEditDistance;

        mLocale = locale;
        // Flattens the attribute map into parallel arrays filled in one keySet pass, so key i
        // always pairs with value i.
        final String[] keyArray = new String[attributeMap.size()];
        final String[] valueArray = new String[attributeMap.size()];
        int index = 0;
        for (final String key : attributeMap.keySet()) {
            keyArray[index] = key;
            valueArray[index] = attributeMap.get(key);
            index++;
        }
        // Made by the KikaNative family, so mKikaNativeDict keeps its default of true and
        // closeInternalLocked releases the handle with closeKikaNative. capacity is passed in the
        // native's format-version parameter.
        mNativeDict = createOnMemoryKikaNative(capacity, mLocale.toString(), keyArray, valueArray);

        // Loaded at most once per instance, for the hi_HINGLISH locale and main type only; a
        // failed init leaves isLoaded false, and getSuggestions then adds no model candidates.
        if ("hi_HINGLISH".equals(mLocale.toString()) && TextUtils.equals(mDictType, "main") && !mHinglishModel.isLoaded()) {
            mHinglishModel.init(AppHelper.getContext());
            if (mHinglishModel.isLoaded()) {
                Log.i("RNN", "RNN Model init succeed");
            } else {
                Log.e("RNN", "RNN Model init fail");
            }
        }
    }

    static {
        // Loads the shared library when the class initialises; the error is logged rather than
        // rethrown, so the class itself still loads.
        try {
            System.loadLibrary("latinime");
        } catch (UnsatisfiedLinkError e) {
            // Without the library the natives below throw UnsatisfiedLinkError, which
            // loadDictionary catches: the dictionary then stays unavailable.
            LogUtils.logException(e);
        }
    }

    /**
     * Natives come in two families: names ending in KikaNative and plain names. A method either
     * picks a family through EngineSelector, or mKikaNativeDict when closing, or always calls one
     * fixed family.
     */
    private static native void closeNative(long dict);

    private static native void closeKikaNative(long dict);

    private static native boolean isCorruptedKikaNative(long nativeDict);

    private static native long openNative(String sourceDir, long dictOffset, long dictSize,
            boolean isUpdatable);

    private static native long openKikaNative(String sourceDir, long dictOffset, long dictSize,
            boolean isUpdatable);

    private static native long createOnMemoryKikaNative(long formatVersion, String locale,
            String[] attributeKeyStringArray, String[] attributeValueStringArray);

    private static native boolean createEmptyDictFileNative(
            String filePath, long dictVersion, String[] keyArray, String[] valueArray);

    /**
     * Returns the result count directly, whereas getSuggestionsKikaNative writes it into
     * outputSuggestionCount[0].
     */
    private static native int getSuggestionsNative(long dict, long proximityInfo,
            long traverseSession, int[] xCoordinates, int[] yCoordinates, int[] times, int[] pointerIds,
            int[] inputCodePoints, int inputSize, int commitPoint, int[] suggestOptions,
            int[] prevWordCodePointArray, int[] outputCodePoints, int[] outputScores,
            int[] spaceIndices, int[] outputTypes, int[] outputAutoCommitFirstWordConfidence);

    private static native void getSuggestionsKikaNative(long dict, long proximityInfo,
            long traverseSession, int[] xCoordinates, int[] yCoordinates, int[] times, int[] pointerIds,
            int[] inputCodePoints, int inputSize, int[] suggestOptions, boolean isGesture,
            int[][] prevWordCodePointArrays, int[] prevWordNodeArrays, boolean[] isBeginningOfSenstenceArray,
            int prevWordCount, int[] outputSuggestionCount, int[] outputCodePoints,
            int[] outputScores, int[] spaceIndices, int[] outputTypes,
            int[] outputAutoCommitFirstWordConfidence, float[] inOutLanguageWeight);

    private static native int getFormatVersionKikaNative(long dict);

    private static native void getHeaderInfoKikaNative(long dict, int[] headerSize, int[] formatVersion,
            ArrayList<int[]> attributeKeyList, ArrayList<int[]> attributeValueList);

    private static native int getProbabilityNative(long dict, int[] word);

    private static native int getProbabilityKikaNative(long dict, int[] word);

    private static native int getMaxProbabilityOfExactMatchesKikaNative(long dict, int[] word);

    private static native int getNgramProbabilityKikaNative(long dict,
            int[][] prevWordCodePointArrays, boolean[] isBeginningOfSentenceArray,
            int[] word);

    private static native int getBigramProbabilityNative(long dict, int[] word0,
            int[] word1);

    private static native int calculateProbabilityNative(long dict, int unigramProbability,
            int bigramProbability);

    private static native String getPropertyNative(long dict, String query);

    private static native String getPropertyKikaNative(long dict, String query);

    private static native void getWordPropertyKikaNative(long dict, int[] wordCodePoints,
            boolean isBeginningOfSentence, int[] codePointOut, boolean[] outputFlags,
            int[] outputProbabilityInfo, ArrayList<int[][]> outputNgramPrevWordsArray,
            ArrayList<boolean[]> outputNgramPrevWordsIsBeginningOfSentenceArray,
            ArrayList<int[]> outputNgramTargets, ArrayList<int[]> outputNgramProbabilityInfo,
            ArrayList<int[]> outputNgramTimestamps,
            ArrayList<Integer> outputNgramLevels);

    private static native int getNextWordKikaNative(long dict, int currentWordId,
            int[] nextWordCodePointsOut, boolean[] isBeginningOfSentenceOut);

    // Returns the traverse session for the session id, creating it when missing.
    private DicTraverseSession getTraverseSession(final int sessionId) {
        DicTraverseSession traverseSession;
        // The engine selection chooses the map, so a session made under one engine is not found
        // under the other. Each session is built with the handle current at creation time; close()
        // empties both maps, so sessions never outlive a reopen.
        if (EngineSelector.isKikaEngineEnabled()) {
            synchronized (mDicTraverseSessionsKika) {
                traverseSession = mDicTraverseSessionsKika.get(sessionId);
                if (traverseSession == null) {
                    traverseSession = mDicTraverseSessionsKika.get(sessionId);
                    if (traverseSession == null) {
                        traverseSession = new DicTraverseSession(mLocale, mNativeDict, mDictSize);
                        mDicTraverseSessionsKika.put(sessionId, traverseSession);
                    }
                }
            }
        } else {
            synchronized (mDicTraverseSessions) {
                traverseSession = mDicTraverseSessions.get(sessionId);
                if (traverseSession == null) {
                    traverseSession = mDicTraverseSessions.get(sessionId);
                    if (traverseSession == null) {
                        traverseSession = new DicTraverseSession(mLocale, mNativeDict, mDictSize);
                        mDicTraverseSessions.put(sessionId, traverseSession);
                    }
                }
            }
        }
        return traverseSession;
    }

    private static native boolean migrateKikaNative(long dict, String dictFilePath,
            long newFormatVersion);

    private static native boolean addUnigramEntryKikaNative(long dict, int[] wordCodePoints,
            int unigramProbability, int[] shortcutTargetCodePoints, int shortcutProbability,
            boolean isNotAWord, boolean isPossiblyOffensive, boolean hasHistoricalInfo,
            int timestamp);

    private static native boolean removeUnigramEntryKikaNative(long dict, int[] wordCodePoints);

    private static native boolean addNgramEntryKikaNative(long dict,
            int[][] prevWordCodePointArrays, boolean[] isBeginningOfSentenceArray,
            int[] word, int probability, int timestamp);

    private static native boolean removeNgramEntryKikaNative(long dict,
            int[][] prevWordCodePointArrays, boolean[] isBeginningOfSentenceArray,
            int[] wordCodePoints);

    private static native void addUnigramWordNative(long dict, int[] word, int probability);

    /**
     * Add a uni-gram attribute to the binary dictionary
     * @param word the actual string to add to the dictionary
     * @param frequency the unigram frequency
     */
    public void addUnigramWord(final String word, final int frequency) {
        // Returns silently when unavailable or when the word is null or empty; the native reports
        // no status, and mHasUpdated is left unchanged.
        if (!isAvailable() || TextUtils.isEmpty(word)) {
            return;
        }
        final int[] codePoints = StringUtils.toCodePoints(word);
        addUnigramWordNative(mNativeDict, codePoints, frequency);
    }


    private static native void addBigramWordsNative(long dict, int[] word0, int[] word1, int frequency);

    /**
     * Add a bi-gram attribute to the binary dictionary
     * @param word0 The first word of the bigram
     * @param word1 The second word of the bigram
     * @param newFrequency the frequency of the bigram
     */
    public void addBigramWords(final String word0, final String word1, final int newFrequency) {
        // Both words must be non-empty; as with addUnigramWord, the plain native family is used
        // and mHasUpdated is not touched.
        if (!isAvailable() || TextUtils.isEmpty(word0) || TextUtils.isEmpty(word1)) {
            return;
        }
        final int[] codePoints0 = StringUtils.toCodePoints(word0);
        final int[] codePoints1 = StringUtils.toCodePoints(word1);
        addBigramWordsNative(mNativeDict, codePoints0, codePoints1, newFrequency);
    }

    private static native void removeBigramWordsNative(long dict, int[] word0, int[] word1);

    /**
     * Removes a bi-gram attribute to the binary dictionary
     * @param word0 The first word of the bigram
     * @param word1 The second word of the bigram
     */
    public void removeBigramWords(final String word0, final String word1) {
        // Empty or null words and an unavailable dictionary end the call before the native is
        // reached.
        if (!isAvailable() || TextUtils.isEmpty(word0) || TextUtils.isEmpty(word1)) {
            return;
        }
        final int[] codePoints0 = StringUtils.toCodePoints(word0);
        final int[] codePoints1 = StringUtils.toCodePoints(word1);
        removeBigramWordsNative(mNativeDict, codePoints0, codePoints1);
    }

    private static native boolean flushKikaNative(long dict, String filePath);

    private static native boolean flushWithGCKikaNative(long dict, String filePath);

    private static native void flushNative(long dict, String filePath);

    private static native void flushWithGCNative(long dict, String filePath);

    private static native boolean needsToRunGCNative(long dict, boolean mindsBlockByGC);

    private static native boolean needsToRunGCKikaNative(long dict, boolean mindsBlockByGC);

    private static native float calcNormalizedScoreNative(int[] before, int[] after, int score);

    private static native int editDistanceNative(int[] before, int[] after);

    /**
     * Calculates a normalized score from the raw score.
     *
     * @param before original string
     * @param after fixed string
     * @param score output by getSuggestions()
     * @return the normalized score, or 0 if the native call fails
     */
    public static float calcNormalizedScore(final String before, final String after,
            final int score) {
        // Any Throwable from the native, including UnsatisfiedLinkError when the library did not
        // load, is logged and turned into 0, so a failure reads as a score of 0.
        float calcNormalizedScoreNative;
        try {
            calcNormalizedScoreNative = calcNormalizedScoreNative(
                    StringUtils.toCodePoints(before), StringUtils.toCodePoints(after),
                    score);
        } catch (Throwable e) {
            calcNormalizedScoreNative = 0f;
            if (LogUtils.isDebug(TAG))
                Log.v(TAG, "calcNormalizedScore is failed: Don't know what is the reason, check it later");
            LogUtils.logException(e);
        }
        return calcNormalizedScoreNative;
    }

    /**
     * Computes the edit distance between two strings.
     * @param before the first string to be compared
     * @param after the second string to be compared
     * @return the edit distance, or 0 if the native call fails
     */
    public static int editDistance(final String before, final String after) {
        // Null input is rejected before the native runs; a native failure falls back to 0, the
        // same result two equal strings give.
        if (before == null || after == null) {
            throw new IllegalArgumentException();
        }
        int editDistanceNative;
        try {
            editDistanceNative = editDistanceNative(
                    StringUtils.toCodePoints(before),
                    StringUtils.toCodePoints(after));
        } catch (Throwable e) {
            editDistanceNative = 0;
            if (LogUtils.isDebug(TAG))
                Log.v(TAG, "editDistance is failed: Don't know what is the reason, check it later");
            LogUtils.logException(e);
        }
        return editDistanceNative;
    }

    public static boolean createEmptyDictFile(final String filePath, final long dictVersion,
            final Map<String, String> attributeMap) {
        // Builds parallel key and value arrays in one keySet pass, then asks the native to write
        // an empty dictionary file whose header carries those attributes; any Throwable yields
        // false.
        final String[] keyArray = new String[attributeMap.size()];
        final String[] valueArray = new String[attributeMap.size()];
        int index = 0;
        for (final String key : attributeMap.keySet()) {
            keyArray[index] = key;
            valueArray[index] = attributeMap.get(key);
            index++;
        }
        boolean createEmptyDictFileNative;
        try {
            createEmptyDictFileNative = createEmptyDictFileNative(
                    filePath, dictVersion, keyArray, valueArray);
        } catch (Throwable e) {
            createEmptyDictFileNative = false;
            if (LogUtils.isDebug(TAG))
                Log.v(TAG, "createEmptyDictFile is failed: Don't know what is the reason, check it later");
            LogUtils.logException(e);
        }
        return createEmptyDictFileNative;
    }

    private synchronized void closeInternalLocked() {
        // Closes with the routine of the family that opened the handle, as recorded in
        // mKikaNativeDict. The handle is zeroed even when closing throws, so a later call, for
        // example finalize after close, makes no native call.
        if (mNativeDict != 0) {
            try {
                if (mKikaNativeDict) {
                    closeKikaNative(mNativeDict);
                } else {
                    closeNative(mNativeDict);
                }
            } catch (Throwable e) {
                // The native close may still fail, so guard it here.
                if (LogUtils.isDebug(TAG))
                    Log.v(TAG, "closeInternalLocked - closeNative is failed! do not know the root cause so far, will check later.");
                LogUtils.logException(e);
            }
            mNativeDict = 0;
        }
        // Releases the model under the same locale and type test used to load it; the null check
        // is there because the file constructors accept whatever locale they are given.
        if (mLocale != null && "hi_HINGLISH".equals(mLocale.toString()) && TextUtils.equals(mDictType, "main")) {
            mHinglishModel.release();
        }
    }

    private final void loadDictionary(String path, long startOffset, long length, boolean isUpdatable) {
        // A missing file returns before mNativeDict is assigned, so the handle keeps its prior
        // value: 0 for a new instance or after close().
        if (!new File(path).exists()) {
            return;
        }
        try {
            final long lastModifiedTime = SystemClock.elapsedRealtime();
            // Records which family opens the handle so that close uses the matching routine;
            // mHasUpdated is reset only on the KikaNative branch.
            mKikaNativeDict = EngineSelector.isKikaEngineEnabled();
            if (mKikaNativeDict) {
                mHasUpdated = false;
                mNativeDict = openKikaNative(path, startOffset, length, isUpdatable);
            } else {
                mNativeDict = openNative(path, startOffset, length, isUpdatable);
            }
            // Open time in milliseconds from the monotonic clock; it is reported only for main
            // dictionaries when timing logs are enabled.
            final long duration = SystemClock.elapsedRealtime() - lastModifiedTime;
            if (AppConfig2.ENABLE_TIMING_LOG && TextUtils.equals(mDictType, "main")) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("time", String.valueOf(duration));
                if (mLocale != null) {
                    params.putParam("locale", mLocale.toString());
                }
                params.putParam("dict_path", mDictFilePath);
                params.putParam("engine_type", EngineSelector.getEngineType(AppHelper.getContext()));
                TraceLogger.logEventWithParams(AppHelper.getContext(), "keyboard_engine", "change_language_time", "item", params);
            }
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is caught; any other exception still runs the finally
            // block and then reaches the caller.
            mNativeDict = 0;
            if (LogUtils.isDebug(TAG))
                Log.v(TAG, "loadDictionary - openNative is failed! do not know the root cause so far, will check later.");
            LogUtils.logException(e);
        } finally {
            // After a failed open, a report is logged unless the path ends in .apk or names one of
            // the user, contact or personalization dictionaries. The report carries the size, both
            // hashes and, for files of 1 to 30 bytes, their text read into a buffer one byte
            // longer than the file.
            if (mNativeDict == 0) {
                if (path != null && !path.endsWith(".apk") && !path.contains("UserHistoryDictionary")
                        && !path.contains("PersonalizationPredictionDictionary")
                        && !path.contains("userunigram")
                        && !path.contains("contacts")
                        && !path.contains("personalization")) {
                    File file = new File(path);
                    long length2 = file.length();
                    String fileContent = "";
                    if (length2 > 0 && length2 <= 30) {
                        byte[] data = new byte[(int) (length2 + 1)];
                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(file);
                            int read = inputStream.read(data);
                            if (read != -1) {
                                fileContent = StringUtils.fromBytes(data);
                            }
                        } catch (Exception e2) {
                        } finally {
                            FileUtils2.closeQuietly(inputStream);
                        }
                    }
                    String partMd5 = HashUtils.partMd5(file);
                    String md5 = HashUtils.md5(file);
                    String msg = String.format("openNative failed!file path:%1$s,size:%2$s,content:%3$s,part-md5:%4$s,startOffset:%5$s," +
                            "length:%6$s,isUpdatable:%7$s,md5:%8$s", path, file.length(), fileContent, partMd5, startOffset, length, isUpdatable, md5);
                    Exception e3 = new Exception(msg);
                    LogUtils.logException(e3);
                }
            }
        }
    }

    /**
     * Turns the session's native output into suggestions. Slot j starts at j * 48, and its length
     * is the count of leading non-zero chars, so all-zero slots are skipped. The score is
     * sameCodeBuffer[j] times languageWeight, truncated: 1,000 at weight 1.5 gives 1,500. Every
     * suggestion receives outputIndex[0] as its last argument.
     */
    private void collectLatinIme(float languageWeight, DicTraverseSession session,
                                 ArrayList<SuggestedWords.SuggestedWord> suggestions, int outputSize){
        for (int j = 0; j < outputSize; ++j) {
            final int start = j * MAX_WORD_LENGTH;
            int len = 0;
            while (len < MAX_WORD_LENGTH && session.outputBuffer[start + len] != 0) {
                ++len;
            }
            // Skip empty outputs
            if (len > 0) {
                suggestions.add(new SuggestedWords.SuggestedWord(
                        new String(session.outputBuffer, start, len), "",
                        (int) (session.sameCodeBuffer[j] * languageWeight),
                        session.ambiguityBuffer[j], BinaryDictionary.this,
                        session.proximityBuffer[j],
                        session.outputIndex[0]));
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Releases the native handle if close() was never called; traverse sessions are not closed
        // on this path.
        try {
            closeInternalLocked();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            super.finalize();
        }
    }

    @Override
    public void close() {
        // Both engines' maps are cleared, as the engine may have changed since a session was made.
        synchronized (mDicTraverseSessions) {
            for (int index = 0, size = mDicTraverseSessions.size(); index < size; ++index) {
                final DicTraverseSession traverseSession = mDicTraverseSessions.valueAt(index);
                if (traverseSession != null) {
                    traverseSession.close();
                }
            }
            mDicTraverseSessions.clear();
        }
        synchronized (mDicTraverseSessionsKika) {
            for (int i = 0, size = mDicTraverseSessionsKika.size(); i < size; ++i) {
                final DicTraverseSession traverseSession = mDicTraverseSessionsKika.valueAt(i);
                if (traverseSession != null) {
                    traverseSession.close();
                }
            }
            mDicTraverseSessionsKika.clear();
        }

        // The handle is closed last, after every session built from it has been closed and
        // removed.
        closeInternalLocked();
    }

    @Override
    public boolean isValidWord(final String word) {
        // Relies on -1 meaning an unknown word; an unavailable dictionary or a null word also
        // gives -1 and so counts as invalid.
        return getFrequency(word) != -1;
    }

    public int getFormatVersion() {
        // Always queries through the KikaNative family, whatever the engine selection.
        return getFormatVersionKikaNative(mNativeDict);
    }

    public String getDictName() {
        // Returns only the file name, without directories, or null when no path was given.
        return mDictFilePath != null ? new File(mDictFilePath).getName() : null;
    }

    public long getDictSize() {
        return mDictSize;
    }

    public DictionaryHeader getHeader() throws UnsupportedFormatException {
        // The native fills the header size, the format version and two parallel lists of key and
        // value code point arrays; entry i of each list becomes one map entry.
        if (mNativeDict == 0) return null; // Not initialized
        // Values to be extracted from JNI
        final int[] configurationRawSize = new int[1];
        final int[] versionNumberRawSize = new int[1];
        final ArrayList<int[]> attributeKeys = new ArrayList<int[]>();
        final ArrayList<int[]> attributeValues = new ArrayList<int[]>();
        getHeaderInfoKikaNative(mNativeDict, configurationRawSize, versionNumberRawSize,
                attributeKeys, attributeValues);
        final HashMap<String, String> attributes = new HashMap<>();
        final int attributeSize = attributeKeys.size();
        for (int i = 0; i < attributeSize; ++i) {
            attributes.put(
                    StringUtils.fromCodePoints(attributeKeys.get(i)),
                    StringUtils.fromCodePoints(attributeValues.get(i)));
        }
        // Historical info is on only when the attribute is exactly "1"; a missing attribute or any
        // other value counts as off.
        boolean hasHistoricalInfo = "1".equals(attributes.get("HAS_HISTORICAL_INFO"));

        return new DictionaryHeader(configurationRawSize[0], new FormatSpecNew.DictionaryOptions(attributes),
                new FormatSpecNew.FormatOptions(versionNumberRawSize[0], hasHistoricalInfo));
    }

    @Override
    public int getFrequency(final String word) {
        // The family is chosen by the current engine selection; -1 stands for unavailable, null or
        // unknown.
        if (!isAvailable() || word == null) {
            return -1;
        }

        final int[] codePoints = StringUtils.toCodePoints(word);
        return EngineSelector.isKikaEngineEnabled()?getProbabilityKikaNative(mNativeDict, codePoints):getProbabilityNative(mNativeDict, codePoints);
    }

    @Override
    public int getMaxFrequencyOfExactMatches(final String word) {
        // A null or empty word returns -1 before the native runs; all other lookups go through the
        // KikaNative family.
        if (TextUtils.isEmpty(word)) {
            return -1;
        }

        final int[] codePoints = StringUtils.toCodePoints(word);
        return getMaxProbabilityOfExactMatchesKikaNative(mNativeDict, codePoints);
    }

    /**
     * Checks if the given bigram is valid.
     * @param word0 The first word of the bigram to be checked.
     * @param word1 The second word of the bigram to be checked.
     * @return true if the bigram is valid, false if otherwise or not available.
     */
    public boolean isValidBigram(final String word0, final String word1) {
        return getBigramProbability(word0, word1) != -1;
    }

    /**
     * Checks if the given word is valid after the given n-gram context.
     * @return true if the n-gram is valid.
     */
    public boolean isValidNgram(final NgramContext ngramContext, final String word) {
        // The -1 check covers an invalid context and an empty word, since getNgramProbability
        // returns -1 for both before any lookup.
        return getNgramProbability(ngramContext, word) != -1;
    }

    public int getBigramProbability(final String word0, final String word1) {
        // Always uses the plain family, whatever the engine selection.
        if (!isAvailable() || TextUtils.isEmpty(word0) || TextUtils.isEmpty(word1)) {
            return -1;
        }

        final int[] codePoints0 = StringUtils.toCodePoints(word0);
        final int[] codePoints1 = StringUtils.toCodePoints(word1);
        return getBigramProbabilityNative(
                mNativeDict, codePoints0, codePoints1);
    }

    public int getNgramProbability(final NgramContext ngramContext,
                                   final String word) {
        if (!ngramContext.isValid() || TextUtils.isEmpty(word)) {
            return -1;
        }
        // The context is flattened into one code point array and one beginning-of-sentence flag
        // per previous word, both sized by getPrevWordCount, and passed along with the word.
        final int[][] prevWordCodePointArrays = new int[ngramContext.getPrevWordCount()][];
        final boolean[] isBeginningOfSentenceArray = new boolean[ngramContext.getPrevWordCount()];
        ngramContext.outputToArray(prevWordCodePointArrays, isBeginningOfSentenceArray);
        final int[] wordCodePoints = StringUtils.toCodePoints(word);
        return getNgramProbabilityKikaNative(mNativeDict, prevWordCodePointArrays,
                isBeginningOfSentenceArray, wordCodePoints);
    }

    public boolean addNgramEntry(final NgramContext ngramContext, final String word,
            final int probability, final int timestamp) {

        if (!ngramContext.isValid() || TextUtils.isEmpty(word)) {
            return false;
        }

        final int[][] prevWordCodePointArrays = new int[ngramContext.getPrevWordCount()][];
        final boolean[] isBeginningOfSentenceArray = new boolean[ngramContext.getPrevWordCount()];
        ngramContext.outputToArray(prevWordCodePointArrays, isBeginningOfSentenceArray);
        final int[] wordCodePoints = StringUtils.toCodePoints(word);
        if (!addNgramEntryKikaNative(mNativeDict, prevWordCodePointArrays,
                isBeginningOfSentenceArray, wordCodePoints, probability, timestamp)) {
            return false;
        }
        // Set only after the native reports success, so a failed edit never makes flushNew write.
        mHasUpdated = true;
        return true;
    }

    public boolean removeUnigramEntry(final String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }

        final int[] wordCodePoints = StringUtils.toCodePoints(word);
        // A word the native does not find yields false and leaves mHasUpdated unchanged.
        final boolean unigramRemoved = removeUnigramEntryKikaNative(mNativeDict, wordCodePoints);
        if (unigramRemoved) {
            mHasUpdated = true;
            return true;
        }
        return false;
    }

    public boolean addUnigramEntry(
            final String word, final String shortcutTarget, final int unigramProbability,
            final boolean isNotAWord, final boolean isPossiblyOffensive, final boolean hasHistoricalInfo,
            final int timestamp, int shortcutProbability) {
        // An empty word is accepted only when isNotAWord is true; a null word is always rejected.
        if (word == null || (word.isEmpty() && !isNotAWord)) {
            return false;
        }
        final int[] wordCodePoints = StringUtils.toCodePoints(word);
        final int[] shortcutTargetCodePoints = StringUtils.toCodePoints(shortcutTarget);
        final boolean unigramAdded = addUnigramEntryKikaNative(mNativeDict, wordCodePoints, unigramProbability,
                shortcutTargetCodePoints, shortcutProbability, isNotAWord, isPossiblyOffensive, hasHistoricalInfo, timestamp);
        if (unigramAdded) {
            mHasUpdated = true;
            return true;
        }
        return false;
    }

    public boolean updateEntriesForWordWithNgramContext(final NgramContext ngramContext,
            final String word, final boolean isValidWord, final int count, final int timestamp) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        final int[][] prevWordCodePointArrays = new int[ngramContext.getPrevWordCount()][];
        final boolean[] isBeginningOfSentenceArray = new boolean[ngramContext.getPrevWordCount()];
        ngramContext.outputToArray(prevWordCodePointArrays, isBeginningOfSentenceArray);
        final int[] wordCodePoints = StringUtils.toCodePoints(word);
        // On success this sets mHasUpdated like the other edits; count and timestamp are passed to
        // the native unchanged.
        if (!updateEntriesForWordWithNgramContextKikaNative(mNativeDict, prevWordCodePointArrays,
                isBeginningOfSentenceArray, wordCodePoints, isValidWord, count, timestamp)) {
            return false;
        }
        mHasUpdated = true;
        return true;
    }

    public int calculateProbability(final int unigramProbability, final int bigramProbability) {
        if (!isAvailable()) {
            return -1;
        }

        // Runs only on an open handle; an unavailable dictionary gives -1 instead.
        return calculateProbabilityNative(mNativeDict, unigramProbability, bigramProbability);
    }

    public String getPropertyForTests(final String query) {
        if (!isAvailable()) {
            // An unavailable dictionary yields an empty string rather than null.
            return "";
        }
        return EngineSelector.isKikaEngineEnabled()?getPropertyKikaNative(mNativeDict, query):getPropertyNative(mNativeDict, query);
    }

    /**
     * Pairs a word's properties with the id the native returned, so that id can be passed back as
     * currentWordId in a following call.
     */
    public static class NextWordProperty {
        public WordProperty wordProperty;
        public int nextWordId;
        public NextWordProperty(WordProperty wordProperty, int nextWordId) {
            this.wordProperty = wordProperty;
            this.nextWordId = nextWordId;
        }
    }

    public NextWordProperty getNextWordProperty(int currentWordId) {
        // The native writes the next word into a 48-slot buffer and its beginning-of-sentence flag
        // into a one-element array; the resulting string is then looked up again through
        // getWordProperty.
        final int[] nextWordCodePoints = new int[MAX_WORD_LENGTH];
        final boolean[] isBeginningOfSentence = new boolean[1];

        int nextWordID = getNextWordKikaNative(mNativeDict, currentWordId, nextWordCodePoints, isBeginningOfSentence);
        String nextWord = StringUtils.fromCodePoints(nextWordCodePoints);
        return new NextWordProperty(getWordProperty(nextWord, isBeginningOfSentence[0]), nextWordID);
    }

    public WordProperty getWordProperty(final String word, final boolean isBeginningOfSentence) {
        if (word == null) {
            return null;
        }

        final int[] wordCodePoints = StringUtils.toCodePoints(word);

        // Output containers sized by the FORMAT_WORD_PROPERTY counts; the returned property is
        // built from the input code points, not from codePointOut.
        final int[] codePointOut = new int[MAX_WORD_LENGTH];
        final boolean[] outputFlags = new boolean[FORMAT_WORD_PROPERTY_OUTPUT_FLAG_COUNT];
        final int[] outputProbabilityInfo = new int[FORMAT_WORD_PROPERTY_OUTPUT_PROBABILITY_INFO_COUNT];
        final ArrayList<int[][]> outputNgramPrevWordsArray = new ArrayList<>();
        final ArrayList<boolean[]> outputNgramPrevWordIsBeginningOfSentenceArray = new ArrayList<>();
        final ArrayList<int[]> outputNgramTargets = new ArrayList<>();
        final ArrayList<int[]> outputNgramProbabilityInfo = new ArrayList<>();
        final ArrayList<int[]> outputNgramTimestamps = new ArrayList<>();
        final ArrayList<Integer> outputNgramLevels = new ArrayList<>();
        getWordPropertyKikaNative(mNativeDict, wordCodePoints, isBeginningOfSentence,
                    codePointOut, outputFlags, outputProbabilityInfo, outputNgramPrevWordsArray, outputNgramPrevWordIsBeginningOfSentenceArray,
                    outputNgramTargets, outputNgramProbabilityInfo, outputNgramTimestamps, outputNgramLevels);

        // Flags are read back through their index constants, and the n-gram lists are handed on in
        // the order the native filled them.
        return new WordProperty(wordCodePoints, outputFlags[FORMAT_WORD_PROPERTY_IS_NOT_A_WORD_INDEX],
                outputFlags[FORMAT_WORD_PROPERTY_IS_POSSIBLY_OFFENSIVE_INDEX],
                outputFlags[FORMAT_WORD_PROPERTY_HAS_NGRAMS_INDEX],
                outputFlags[FORMAT_WORD_PROPERTY_IS_BEGINNING_OF_SENTENCE_INDEX],
                outputProbabilityInfo,
                outputNgramPrevWordsArray, outputNgramPrevWordIsBeginningOfSentenceArray, outputNgramTargets, outputNgramProbabilityInfo);
    }

    public void flush() {
        // Routes by the engine selection at call time; the boolean from flushNew is dropped.
        if (EngineSelector.isKikaEngineEnabled()) {
            flushNew();
        } else {
            flushOld();
        }
    }

    /**
     * Writes only when mHasUpdated is set; with no edits it returns true without touching the
     * file. A failed native write returns false and keeps the current handle, while success
     * reopens the file, and that reload clears mHasUpdated through loadDictionary.
     */
    private boolean flushNew() {
        final boolean flushed;
        if (!isAvailable()) {
            return false;
        }
        if (mHasUpdated) {
            if (!flushKikaNative(mNativeDict, mDictFilePath)) {
                return false;
            }
            reopen();
            flushed = true;
        } else {
            flushed = true;
        }
        return flushed;
    }

    private void flushOld() {
        // Writes whether or not anything changed and reopens without a status check, since the
        // plain native returns nothing.
        if (!isAvailable()) return;
        flushNative(mNativeDict, mDictFilePath);
        reopen();
    }

    public boolean flushWithGCIfHasUpdated() {
        // Returns true without writing when nothing changed; otherwise it returns whatever
        // flushWithGCNew reports.
        if (mHasUpdated) {
            return flushWithGCNew();
        }
        return true;
    }

    public void flushWithGC() {
        // Ignores the native write result and reopens in every case.
        if (!isAvailable()) return;
        if (EngineSelector.isKikaEngineEnabled()) {
            flushWithGCKikaNative(mNativeDict, mDictFilePath);
        } else {
            flushWithGCNative(mNativeDict, mDictFilePath);
        }
        reopen();
    }

    public boolean flushWithGCNew() {
        // Uses the KikaNative family only and reopens only after the native reports success.
        if (!isAvailable()) return false;
        if (!flushWithGCKikaNative(mNativeDict, mDictFilePath)) {
            return false;
        }
        reopen();
        return true;
    }

    public boolean needsToRunGC(final boolean mindsBlockByGC) {
        // An unavailable dictionary reports that no garbage collection is needed; mindsBlockByGC
        // passes through to the native unchanged.
        if (!isAvailable()) return false;
        return EngineSelector.isKikaEngineEnabled()?needsToRunGCKikaNative(mNativeDict, mindsBlockByGC):needsToRunGCNative(mNativeDict, mindsBlockByGC);
    }

    private void reopen() {
        // close() ends every traverse session and the handle before the file is reopened from
        // offset 0 at its current length, which writing may have changed. The KikaNative branch
        // keeps the constructor's isUpdatable; the other branch always opens updatable and
        // bypasses loadDictionary, so mKikaNativeDict keeps its old value.
        close();
        final File file = new File(mDictFilePath);
        try {
            if (EngineSelector.isKikaEngineEnabled()) {
                loadDictionary(file.getAbsolutePath(), 0, file.length(), mIsUpdatable);
            } else {
                mNativeDict = openNative(file.getAbsolutePath(), 0, file.length(), true);
            }
        } catch (UnsatisfiedLinkError e) {
            mNativeDict = 0;
            if (LogUtils.isDebug(TAG))
                Log.v(TAG, "reopen - openNative is failed! do not know the root cause so far, will check later.");
            LogUtils.logException(e);
        }
    }

    public boolean migrateTo(int newVersion) {
        if (!isAvailable()) {
            return false;
        }

        final File recordFinishMigrate = new File(mDictFilePath + DIR_NAME_SUFFIX_FOR_RECORD_MIGRATION);
        // A leftover marker directory means an earlier call stopped between creating and deleting
        // it; the marker is removed and this call fails without migrating.
        if (recordFinishMigrate.exists()) {
            recordFinishMigrate.delete();
            if (LogUtils.isDebug(TAG))
                Log.e(TAG, "Previous migration attempt failed probably due to a crash. " +
                    "Giving up using the old dictionary (" + mDictFilePath + ").");
            return false; // Failed
        }

        // The marker directory stays for the whole migration, and the finally block deletes it on
        // every exit, failures included.
        if (!recordFinishMigrate.mkdir()) {
            if (LogUtils.isDebug(TAG))
                Log.e(TAG, "Cannot create a dir (" + recordFinishMigrate.getAbsolutePath()
                        + ") to record migration.");
            return false; // Failed
        }
        try {
            final String tmpFilePath = mDictFilePath + DICT_FILE_NAME_SUFFIX_FOR_MIGRATION;
            // The native writes the converted dictionary to the temporary path while the old
            // handle is still open; the handle is closed only after that succeeds.
            if (!migrateKikaNative(mNativeDict, tmpFilePath, newVersion)) {
                return false;
            }

            // migration DONE, now replace old dictionary with generated new dictionary.

            // 1. close old dictionary
            close();

            final File originalDictFile = new File(mDictFilePath);
            final File tmpFile = new File(tmpFilePath);

            // From here on the handle is already closed, so returning false leaves the instance
            // unavailable until it is reloaded.
            if (!FileUtils2.prepareFile(originalDictFile)) {
                return false; // Failed
            }

            // 2. replace dictionary
            if (!BinaryDictionaryUtils.renameDict(tmpFile, originalDictFile)) {
                return false; // Failed
            }

            // 3. reopen
            loadDictionary(originalDictFile.getAbsolutePath(), 0, originalDictFile.length(),
                    mIsUpdatable);
            // True means the file was replaced; whether the replacement reopened shows only in
            // isAvailable.
            return true; // Success
        } finally {
            // finish
            recordFinishMigrate.delete();
        }
    }

    private static native boolean updateEntriesForWordWithNgramContextKikaNative(long dict,
            int[][] prevWordCodePointArrays, boolean[] isBeginningOfSentenceArray,
            int[] wordCodePoints, boolean isValidWord, int count, int timestamp);

    private static native int updateEntriesForInputEventsKikaNative(long dict,
            WordInputEventForPersonalization[] inputEvents, int inputEventSize);

    @Override
    public ArrayList<SuggestedWords.SuggestedWord> getSuggestions(final ComposedData composedData,
            final NgramContext ngramContext, final long proximityInfoHandle, final SessionId sessionId, final int sessionIndex,
            final float languageWeight, final float[] inOutLanguageWeight) {

        // Language-model mode swaps the previous-word input from the context words to the
        // context's predictions and changes how the results are merged.
        final boolean useLanguageModel = ngramContext.shouldUseLanguageModel();
        final ArrayList<SuggestedWords.SuggestedWord> suggestions;
        if (!isAvailable()) {
            suggestions = null;
        } else {
            // The session's code point buffer is reset to -1 on every call before it is refilled.
            final DicTraverseSession traverseSession = getTraverseSession(sessionIndex);
            Arrays.fill(traverseSession.codePoints, -1);
            final GestureBuffer gestureBuffer = composedData.pointers;
            final boolean isGesture = composedData.isBatch;
            final int codePointSize;
            // Typed input copies the typed prefix into codePoints, and a negative length aborts
            // with null; gesture input uses the pointer count and leaves codePoints at -1.
            if (!isGesture) {
                codePointSize = composedData.computeTypedPrefixLength(traverseSession.codePoints);
                if (codePointSize < 0) {
                    return null;
                }
            } else {
                codePointSize = gestureBuffer.getSize();
            }

            if (useLanguageModel && codePointSize == 0) {
                // Nothing typed yet, prediction only

                suggestions = new ArrayList<>();
                // Each prediction becomes a suggestion carrying its own score with correction
                // disabled; null, "<unk>" and words of 48 or more chars are skipped, and a context
                // with no predictions yields an empty list rather than null.
                if (ngramContext.hasPredictions()) {
                    for (int index = 0; index < ngramContext.getPredictionCount(); index++) {
                        final String predictionWord = ngramContext.getPredictionWord(index);
                        final int predictionWordProbability = ngramContext.getPredictionScore(index);
                        // Skip unknown and overlong prediction words
                        if (predictionWord != null
                                && !"<unk>".equals(predictionWord)
                                && predictionWord.length() < MAX_WORD_LENGTH) {
                            final SuggestedWords.SuggestedWord suggestedWord = new SuggestedWords.SuggestedWord(
                                    predictionWord,
                                    "", // sourceDictionaryId
                                    predictionWordProbability,
                                    8,
                                    this, // sourceDict
                                    0, // indexOfTouchPointOfSecondWord
                                    0 // autoCommitFirstWordConfidence
                            );
                            suggestedWord.isCorrectionDisabled = true;
                            suggestions.add(suggestedWord);
                        }
                    }
                }
            } else {
                // Fills the session's pathCodePoints and hasChild arrays with the previous-word
                // code points and beginning-of-sentence flags.
                ngramContext.outputToArray(traverseSession.pathCodePoints, traverseSession.hasChild);
                traverseSession.traverseState.setUseFullEditDistance(mUseFullEditDistance);
                traverseSession.traverseState.setBatchInput(isGesture);
                traverseSession.traverseState.setInputStyle(sessionId.value);
                traverseSession.traverseState.setWeight(languageWeight);
                // outputScores[0] carries the caller's language weight into the native and the
                // adjusted weight back out; -1 is sent when the caller gave none.
                if (inOutLanguageWeight != null) {
                    traverseSession.outputScores[0] = inOutLanguageWeight[0];
                } else {
                    traverseSession.outputScores[0] = -1.0f;
                }
                int[][] prevWordCodePointArrays;
                int prevWordCount;
                // Language-model mode passes childNodes with the prediction count; otherwise the
                // context words from pathCodePoints with their count.
                prevWordCodePointArrays =  useLanguageModel ? traverseSession.childNodes : traverseSession.pathCodePoints;
                prevWordCount = useLanguageModel ? ngramContext.getPredictionCount() : ngramContext.getPrevWordCount();
                // Index of the first "<unk>" prediction, or -1; it decides below which slot an
                // engine candidate replaces.
                int prevWordUnkIndex = -1;
                if (useLanguageModel) {
                    for (int i = 0; i < ngramContext.getPredictionCount(); i++) {
                        if (TextUtils.equals(ngramContext.getPredictionWord(i), "<unk>")) {
                            prevWordUnkIndex = i;
                            break;
                        }
                    }
                }
                // The app's language tag, not mLocale, decides whether the hi_HINGLISH model path
                // is taken.
                final String curentLanguageState = LanguageManager.getInstance().getLanguageSettings().getLanguageTag();

                suggestions = new ArrayList<>();
                // The native fills outputCount and the session's output buffers; the second
                // getTraverseSession lookup returns the same session object as above.
                getSuggestionsKikaNative(mNativeDict, proximityInfoHandle, getTraverseSession(sessionIndex).getSession(),
                        gestureBuffer.getXCoords(), gestureBuffer.getYCoords(),
                        gestureBuffer.getTimes(), gestureBuffer.getIds(),
                        traverseSession.codePoints, codePointSize,
                        traverseSession.traverseState.getOptions(),
                        false /* shouldReplace */,
                        prevWordCodePointArrays, traverseSession.childCounts, traverseSession.hasChild, prevWordCount,
                        traverseSession.outputCount, traverseSession.outputBuffer, traverseSession.sameCodeBuffer, traverseSession.proximityBuffer, traverseSession.ambiguityBuffer, traverseSession.outputIndex, traverseSession.outputScores
                );
                // On this path the native results are dropped and only model candidates are
                // returned, each score scaled by 2,000,000 and truncated, so 0.5 becomes
                // 1,000,000; inOutLanguageWeight is not updated here.
                if ("hi_HINGLISH".equals(curentLanguageState) && TextUtils.equals(mDictType, "main")) {
                    final long predictStartTime = System.currentTimeMillis();
                    if (mHinglishModel.isLoaded()) {
                        final List<HinglishModel.Candidate> candidates =
                                mHinglishModel.predict(curentLanguageState, composedData.typedText, ngramContext);
                        for (int i=0; i < candidates.size(); i++) {
                            HinglishModel.Candidate candidate = candidates.get(i);
                            suggestions.add(new SuggestedWords.SuggestedWord(candidate.text, "",  (int)(candidate.score * 2000000f), 16, this, 0, 0));
                        }
                    }
                } else {
                    if (inOutLanguageWeight != null) {
                        // Hands the weight written by the native back to the caller.
                        inOutLanguageWeight[0] = traverseSession.outputScores[0];
                    }
                    final int outputSize = traverseSession.outputCount[0];
                    // Merge the context predictions with the LatinIME results.
                    if (useLanguageModel) {
                        int latinIMEConfidence = 0;
                        float latinImeWeight;
                        String topCandidatePredict = null;
                        int emojiCodePointsLength = 0;
                        // With an "<unk>" among the predictions, the engine result with the
                        // highest weighted score becomes its replacement, ties keeping the earlier
                        // result; emojiCodePointsLength becomes 1 when that result's
                        // ambiguityBuffer value is 3, otherwise 0.
                        if (prevWordUnkIndex >= 0) {
                            for (int i = 0; i < outputSize; ++i) {
                                final int start = i * MAX_WORD_LENGTH;
                                int len = 0;
                                while (len < MAX_WORD_LENGTH
                                        && traverseSession.outputBuffer[start + len] != 0) {
                                    ++len;
                                }
                                if (len > 0) {
                                    String newLatinIMEString = new String(traverseSession.outputBuffer, start, len);
                                    final int newLatinPredictConfidence = (int) (traverseSession.sameCodeBuffer[i] * languageWeight);
                                    if (topCandidatePredict == null || newLatinPredictConfidence > latinIMEConfidence) {
                                        latinIMEConfidence = newLatinPredictConfidence;
                                        topCandidatePredict = newLatinIMEString;
                                        emojiCodePointsLength = traverseSession.ambiguityBuffer[i] == 3 ? 1 : 0;
                                    }
                                }
                            }
                        }
                            // When an "<unk>" exists but no engine result was found, one slot is
                            // dropped and later predictions shift down. Example: "<unk>" at index
                            // 2 gives 17 slots holding predictions 0, 1, then 3 through 17.
                            boolean unkWord = prevWordUnkIndex >= 0 && prevWordUnkIndex < MAX_RESULTS && topCandidatePredict == null;
                            int latinIMEResultsCount = MAX_RESULTS - (unkWord ? 1 : 0);
                            String[] latinIMECombinedResults = new String[latinIMEResultsCount];
                            long[] latinIMECombinedConfidence = new long[latinIMEResultsCount];
                            for (int i = 0; i < latinIMEResultsCount; ++i) {
                                final int index = unkWord && i >= prevWordUnkIndex ? i + 1 : i;
                                latinIMECombinedResults[i] = ngramContext.getPredictionWord(index);
                                latinIMECombinedConfidence[i] = ngramContext.getPredictionScore(index);
                            }

                            // The replacement overwrites the "<unk>" slot. When that slot is
                            // first, its confidence becomes the engine's and each later one is
                            // scaled by it over 2,000,000: with 1,000,000, a prediction at 800,000
                            // becomes 400,000.
                            if (prevWordUnkIndex >= 0 && prevWordUnkIndex < latinIMEResultsCount && topCandidatePredict != null) {
                                latinIMECombinedResults[prevWordUnkIndex] = topCandidatePredict;
                                if (prevWordUnkIndex == 0) {
                                    latinIMECombinedConfidence[0] = latinIMEConfidence;
                                    for (int i = 1; i < latinIMEResultsCount; ++i) {
                                        latinIMECombinedConfidence[i] = latinIMECombinedConfidence[0] * latinIMECombinedConfidence[i] / 2000000L;
                                    }
                                }
                            }
                            // For a repeated word, when the later copy has the higher confidence,
                            // the earlier copy takes that confidence and the later one is nulled;
                            // otherwise both copies stay.
                            for (int i = 0; i < latinIMEResultsCount; i++) {
                                for (int j = i + 1; j < latinIMEResultsCount; j++) {
                                    if (latinIMECombinedResults[i] != null && latinIMECombinedResults[j] != null &&
                                            latinIMECombinedResults[i].equals(latinIMECombinedResults[j])) {
                                        if (latinIMECombinedConfidence[i] < latinIMECombinedConfidence[j]) {
                                            latinIMECombinedConfidence[i] = latinIMECombinedConfidence[j];
                                            latinIMECombinedResults[j] = null;
                                        }
                                    }
                                }
                            }
                            // When the first slot is not an engine replacement and its confidence
                            // is at least 1.9 million, only that first slot is emitted.
                            boolean useEmojiRank = prevWordUnkIndex != 0 && latinIMECombinedConfidence[0] >= 1.9E06F;
                            int MAX_RESULTS_STATIC = useEmojiRank ? 1: latinIMEResultsCount;
                            for (int i = 0; i < MAX_RESULTS_STATIC; i++) {
                                String latinIMEString = latinIMECombinedResults[i];
                                int latinPredictConfidence = (int) latinIMECombinedConfidence[i];
                                if (latinIMEString != null && !"<unk>".equals(latinIMEString)
                                        && latinIMEString.length() < MAX_WORD_LENGTH) {
                                    final SuggestedWords.SuggestedWord suggestedWord = new SuggestedWords.SuggestedWord(
                                            latinIMEString,
                                            "",
                                            latinPredictConfidence,
                                            8,
                                            this,
                                            0,
                                            0
                                    );
                                    // Correction stays enabled only for the first slot, and only
                                    // when the "<unk>" was at index 0.
                                    if (!(prevWordUnkIndex == 0 && i == 0)) {
                                        suggestedWord.isCorrectionDisabled = true;
                                    }
                                    suggestions.add(suggestedWord);
                                }
                            }

                            // If nothing was emitted, all engine results are added at the caller's
                            // weight. Otherwise engine results are appended only with the emoji
                            // flag or in single-slot mode, at a weight raised so the top engine
                            // result lands just above or just below the first suggestion.
                            if (suggestions.isEmpty()) {
                                collectLatinIme(languageWeight, traverseSession, suggestions, outputSize);
                            } else if (emojiCodePointsLength != 0) {
                                // The weight is chosen so that the top engine candidate lands just
                                // above the first prediction. Example: first score 900,000 and
                                // engine confidence 450,000 give 900,001 / 450,000 = 2.000002,
                                // so the weight becomes max(languageWeight, 2.000002).
                                final int firstWordEmojiCommitConfidence = suggestions.get(0).score + 1;
                                latinImeWeight = getLatinImeWeight(languageWeight, firstWordEmojiCommitConfidence, latinIMEConfidence);

                                collectLatinIme(latinImeWeight, traverseSession, suggestions, outputSize);
                            } else if (useEmojiRank) {
                                latinImeWeight = getLatinImeWeight(languageWeight, suggestions.get(0).score - 1, latinIMEConfidence);

                                collectLatinIme(latinImeWeight, traverseSession, suggestions, outputSize);
                            }
                    } else {
                        // Outside language-model mode, every engine result is added at the
                        // caller's weight.
                        collectLatinIme(languageWeight, traverseSession, suggestions, outputSize);
                    }
                }
            }
        }
        return suggestions;
    }

    /**
     * Finds the smallest weight, never below languageWeight, that lifts the top engine confidence
     * to the target score.
     */
    private float getLatinImeWeight(float languageWeight, int weightedLatinImeConfidence, int latinIMEConfidence) {
        float latinImeWeight = languageWeight;
        if (latinIMEConfidence > 0) {
            if (weightedLatinImeConfidence > 0) {
                // Float division, so the weighted top candidate reaches the target. Example:
                // 1,500,001 / 1,000,000 gives 1.5. The weight is only raised, never lowered, and
                // stays languageWeight when either confidence is 0 or negative.
                latinImeWeight = Math.max(latinImeWeight, (float) weightedLatinImeConfidence / latinIMEConfidence);
            }
        }
        return latinImeWeight;
    }

    @Override
    public boolean shouldAutoCommit(final SuggestedWords.SuggestedWord suggestedWord) {
        return suggestedWord.autoCommitConfidence > CONFIDENCE_TO_AUTO_COMMIT;
    }

    @Override
    public ArrayList<SuggestedWords.SuggestedWord> getSuggestions(final WordComposer codes,
            final String prevWordForBigram, final ProximityInfo proximityInfo,
            boolean blockOffensiveWords, final int[] additionalFeaturesOptions) {
        // Every call through this overload uses session 0.
        return getSuggestionsWithSessionId(codes, prevWordForBigram, proximityInfo, blockOffensiveWords,
                additionalFeaturesOptions, 0);
    }

    public ArrayList<SuggestedWords.SuggestedWord> getSuggestions(String code, final ProximityInfo proximityInfo,
            int[] additionalFeaturesOptions, int sessionId) {
        if (!isAvailable()) return null;
        Arrays.fill(mInputCodePoints, -1);

        final int codesSize = code.length();
        // Input of 48 chars or more returns null, so at least one trailing -1 slot always remains.
        if (codesSize > MAX_WORD_LENGTH - 1) {
            return null;
        }
        for (int i = 0; i < codesSize; ++i) {
            // Each UTF-16 char is stored as one code point, so a surrogate pair takes two slots.
            mInputCodePoints[i] =  code.charAt(i);
        }

        // Builds a pointer buffer with one point per char, placed at the key point proximityInfo
        // returns for that char.
        final GestureBuffer gestureBuffer = new GestureBuffer(codesSize);
        for (int i = 0; i < codesSize; ++i) {
            Point p = proximityInfo.getKeyPoint(code.charAt(i));
            gestureBuffer.addPoint(i, p.x, p.y, 0, 0);
        }
        mNativeSuggestOptions.setBatchInput(false);
        mNativeSuggestOptions.setFlags(additionalFeaturesOptions);
        int inputLength = codesSize;
        int resultCount;
        try {
            int[] outputSuggestionCount = new int[1];
            boolean[] outputIsBeginningOfSentence = new boolean[MAX_PREV_WORD_COUNT_FOR_N_GRAM];
            // Zero is passed as the previous-word count, so these arrays only fill the native's
            // parameter slots, and outputSameCodeBuffer sits in the prevWordNodeArrays position.
            int tmpNodes[][] = new int[MAX_PREV_WORD_COUNT_FOR_N_GRAM][];
            float[] languageWeight = new float[1];
            if (EngineSelector.isKikaEngineEnabled()) {
                int[] outputSameCodeBuffer = new int[1];
                getSuggestionsKikaNative(mNativeDict, proximityInfo.getNativeHandle(), getTraverseSession(sessionId).getSession(),
                        gestureBuffer.getXCoords(), gestureBuffer.getYCoords(),
                        gestureBuffer.getTimes(), gestureBuffer.getIds(),
                        mInputCodePoints, inputLength, mNativeSuggestOptions.getOptions(), false,
                        tmpNodes, outputSameCodeBuffer, outputIsBeginningOfSentence, 0, outputSuggestionCount,
                        mOutputCodePoints, mOutputScores, mSpaceIndices, mOutputTypes, mOutputAutoCommitFirstWordConfidence, languageWeight);
                resultCount = outputSuggestionCount[0];
            } else {
                resultCount = getSuggestionsNative(mNativeDict, proximityInfo.getNativeHandle(),
                        getTraverseSession(sessionId).getSession(),
                        gestureBuffer.getXCoords(), gestureBuffer.getYCoords(),
                        gestureBuffer.getTimes(), gestureBuffer.getIds(),
                        mInputCodePoints, inputLength,
                        0, mNativeSuggestOptions.getOptions(),
                        null, mOutputCodePoints, mOutputScores, mSpaceIndices, mOutputTypes, mOutputAutoCommitFirstWordConfidence);
            }
        } catch (Exception e) {
            // Any Exception from either native yields null rather than an empty list; Errors are
            // not caught here.
            return null;
        }
        final ArrayList<SuggestedWords.SuggestedWord> suggestions = CollectionUtils.newArrayList();
        for (int j = 0; j < resultCount; ++j) {
            final int start = j * MAX_WORD_LENGTH;
            int len = 0;
            while (len < MAX_WORD_LENGTH && mOutputCodePoints[start + len] != 0) {
                ++len;
            }
            if (len > 0) {
                // The low byte of the type is the kind, and kind 3 forces the score to
                // Integer.MAX_VALUE; outputs the constructor rejects are skipped.
                final int kind = mOutputTypes[j] & 0xff;
                final int score = 3 == kind ? Integer.MAX_VALUE : mOutputScores[j];
                try {
                    suggestions.add(new SuggestedWords.SuggestedWord(
                            new String(mOutputCodePoints, start, len), "", score,
                            kind, this, mSpaceIndices[j], mOutputAutoCommitFirstWordConfidence[0]));
                } catch (IllegalArgumentException e) {
                    // Skip outputs that don't form a valid word
                }
            }
        }

        return suggestions;
    }

    @Override
    public ArrayList<SuggestedWords.SuggestedWord> getSuggestionsWithSessionId(
            final WordComposer codes, final String previousWord,
            final ProximityInfo proximityInfo, final boolean blockOffensiveWords,
            final int[] additionalFeaturesOptions, final int sessionId) {

        if (!isAvailable()) return null;

        Arrays.fill(mInputCodePoints, -1);
        // A null previousWord sends no previous word to the native.
        final int[] prevWordCodePointsForNative =
                null == previousWord ? null : StringUtils.toCodePoints(previousWord);
        final int composerSize = codes.size();
        final int composerKeyCodesSize = codes.getCodesCapacity();
        // Copies at most the smaller of the composer size and its code capacity, so the loop never
        // reads past either.
        int codesSize = Math.min(composerSize, composerKeyCodesSize);

        boolean isGesture = codes.isBatchInput();
        // Typed input, or a gesture of at most one point, fills mInputCodePoints; a composer
        // longer than 47 returns null, and a failed read cuts the count to the codes read so far
        // and logs the sizes.
        if (composerSize <= 1 || !isGesture) {
            if (composerSize > MAX_WORD_LENGTH - 1) return null;
            for (int i = 0; i < codesSize; ++i) {
                try {
                    mInputCodePoints[i] = codes.getCodeAt(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.logException("composerSize: " + Integer.toString(composerSize) +
                            " composerKeyCodesSize: " + Integer.toString(composerKeyCodesSize) +
                            " i: " + Integer.toString(i), e);
                    codesSize = i;
                    break;
                }
            }
        }
        GestureBuffer pointerBuffer = codes.getInputPointers();
        // A gesture sends its pointer count as the input size; typed input sends the number of
        // codes copied.
        int inputSize = isGesture ? pointerBuffer.getSize() : codesSize;
        mNativeSuggestOptions.setBatchInput(isGesture);
        mNativeSuggestOptions.setFlags(additionalFeaturesOptions);
        final long startTime = SystemClock.elapsedRealtime();
        int resultCount;
        try {
            resultCount = getSuggestionsNative(mNativeDict, proximityInfo.getNativeHandle(),
                    getTraverseSession(sessionId).getSession(),
                    pointerBuffer.getXCoords(), pointerBuffer.getYCoords(), pointerBuffer.getTimes(),
                    pointerBuffer.getIds(),
                    mInputCodePoints, inputSize, 0 /* commitPoint */,
                    mNativeSuggestOptions.getOptions(), prevWordCodePointsForNative,
                    mOutputCodePoints, mOutputScores, mSpaceIndices, mOutputTypes, mOutputAutoCommitFirstWordConfidence);
        } catch (Exception e) {
            return null;
        }
        final long duration = SystemClock.elapsedRealtime() - startTime;
        // Reports the native call's duration in milliseconds for main dictionaries when timing
        // logs are enabled.
        if (AppConfig2.ENABLE_TIMING_LOG && TextUtils.equals(mDictType, "main")) {
            mExtra.putParam("time", String.valueOf(duration));
            if (mLocale != null) {
                mExtra.putParam("locale", mLocale.toString());
            }
            mExtra.putParam("dict_path", mDictFilePath);
            mExtra.putParam("engine_type", EngineSelector.getEngineType(AppHelper.getContext()));
            TraceLogger.logEventWithParams(AppHelper.getContext(), "keyboard_engine", "suggestion_time", "item", mExtra);
        }
        final ArrayList<SuggestedWords.SuggestedWord> suggestions = CollectionUtils.newArrayList();
        // Dictionaries other than the main one only fill the suggestion strip
        if (!mDictType.equals("main") && resultCount > RESULTS_COUNT_IN_STRIP) {
            resultCount = RESULTS_COUNT_IN_STRIP;
        }
        for (int j = 0; j < resultCount; ++j) {
            final int start = j * MAX_WORD_LENGTH;
            int len = 0;
            while (len < MAX_WORD_LENGTH && mOutputCodePoints[start + len] != 0) {
                ++len;
            }
            if (len > 0) {
                // Bits above the low byte are flags: bit 30 is read as blacklisted and bit 31 as
                // possibly offensive. With blockOffensiveWords, offensive entries are dropped
                // unless they are also blacklisted.
                final int flags = mOutputTypes[j] & ~0xff;
                final boolean isBlackListEntry = (0 != (flags & 0x40000000));
                final boolean isPossiblyOffensive = (0 != (flags & 0x80000000));
                if (blockOffensiveWords && isPossiblyOffensive && !isBlackListEntry) {
                    continue;
                }

                final int kind = mOutputTypes[j] & 0xff;
                final int score = 3 == kind ? Integer.MAX_VALUE : mOutputScores[j];
                try {
                    suggestions.add(new SuggestedWords.SuggestedWord(
                            new String(mOutputCodePoints, start, len),
                            "" /* sourceDictionaryId */, score, kind, this,
                            mSpaceIndices[j], mOutputAutoCommitFirstWordConfidence[0]));
                } catch (IllegalArgumentException e) {
                    // Skip outputs that don't form a valid word
                }
            }
        }
        return suggestions;
    }

    @Override
    public boolean isAvailable() {
        // 0 is the value for null pointer in native land
        return mNativeDict != 0;
    }

    /**
     * Whether the file opened as a dictionary.
     */
    public boolean isValidDictionary() {
        return isAvailable();
    }

    public boolean isCorrupted() {
        // A closed dictionary reports false, not corrupted; details are logged only when the
        // native reports corruption.
        if (!isAvailable()) {
            return false;
        }
        final boolean isCorrupted = isCorruptedKikaNative(mNativeDict);
        if (isCorrupted) {
            Log.e(TAG, "BinaryDictionary (" + mDictFilePath + ") is corrupted.");
            Log.e(TAG, "locale: " + mLocale);
            Log.e(TAG, "dict size: " + mDictSize);
            Log.e(TAG, "updatable: " + mIsUpdatable);
        }
        return isCorrupted;

    }
}
