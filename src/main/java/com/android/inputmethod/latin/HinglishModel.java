/*
 * Predicts candidate strings for typed input by combining two native models with a transliteration
 * table read from assets. init loads the vocabulary and the table once, then opens both native
 * model handles. release destroys the handles but keeps the text data. predict turns the word into
 * codes and checks a 15-entry cache. It then runs word prediction on a new thread while letter
 * prediction runs on the caller's thread, and waits on a latch for the worker. Letter and
 * transliteration results are merged into bucket 1 beside the word results. Finally the buckets
 * are interleaved by a plan derived from the language codes of the previous words.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseArray;

import com.android.inputmethod.latin.utils.InputCodeUtils;
import com.bralerix.application.AppHelper;
import com.bralerix.util.FileUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class HinglishModel {
    /**
     * Each predict native writes its results into the caller's ids and scores arrays.
     */
    private native long nativeInit(AssetManager assetManager, String assetName);

    private native boolean nativePredictLetter(long model, int[] input, int hinglishIsolation, int[] ids, float[] scores);

    private native boolean nativePredictWord(long model, int word, boolean first, int[] ids, float[] scores);

    private native void nativeDestroy(long model);

    /**
     * Higher score wins in every merge and pick below.
     */
    public class Candidate {
        String text;
        float score;
    }

    /**
     * Native model handles; predict checks each one is above zero before using it, and release
     * resets them to 0.
     */
    private long primaryModel = 0;
    private long secondaryModel = 0;
    /**
     * Line index in the vocabulary asset is the id returned by the word model.
     */
    private ArrayList<String> vocabulary = new ArrayList<>();
    /**
     * Lowercased key to alternatives, kept in file order.
     */
    private HashMap<String, List<String>> transliterations = new HashMap<>();
    private boolean loaded = false;
    /**
     * Written by the worker thread after each word prediction and read by the next one to decide
     * whether to predict incrementally.
     */
    private String lastPrefix = "";

    /**
     * Replaced on every predict call and counted down once by that call's worker.
     */
    private volatile CountDownLatch predictionLatch;

    /**
     * Keyed by the exact word string, case included; a hit returns the same list object that was
     * stored.
     */
    private LruCache<String, List<Candidate>> wordCache = new LruCache<>(15);

    private long loadNativeModel(Context context, String path) throws IOException {
        return nativeInit(context.getAssets(), path);
    }

    /**
     * Creates buckets 0, 1 and 2 but fills only bucket 1, so buckets 0 and 2 stay empty and picks
     * aimed at them fall through to other buckets.
     */
    private void predictWords(SparseArray<List<Candidate>> candidatesArray, final String word, int[] codePoints) {
        candidatesArray.put(0, new ArrayList<Candidate>());
        candidatesArray.put(1, new ArrayList<Candidate>());
        candidatesArray.put(2, new ArrayList<Candidate>());

        int[] ids = new int[10];
        float[] scores = new float[ids.length];
        // Incremental case: with lastPrefix "na" and word "nam" the length difference is 1, so
        // only the last code is fed with first=false. Any other word feeds every code, and only
        // index 0 gets first=true.
        if (!lastPrefix.isEmpty() && word.startsWith(lastPrefix) && word.length() - lastPrefix.length() == 1) {
            // the word extends the last prefix by one letter: predict with its last code only
            nativePredictWord(primaryModel, codePoints[codePoints.length - 1], false, ids, scores);
        } else {
            for (int i = 0; i < codePoints.length; i++) {
                nativePredictWord(primaryModel, codePoints[i], (i == 0), ids, scores);
            }
        }

        // Every one of the 10 slots becomes a candidate in returned order whatever its score, so
        // each id must be a valid vocabulary index.
        for (int i = 0; i < ids.length; i++) {
            Candidate c = new Candidate();
            c.text = vocabulary.get(ids[i]);
            c.score = scores[i];
            candidatesArray.get(1).add(c);
        }
    }

    /**
     * Splits the input into chunks of at most 7 codes, runs the letter model on each, and
     * concatenates the decoded chunks into one candidate. The candidate's score is the product of
     * every kept score across all chunks.
     */
    private void predictLetters(List<Candidate> list, int[] inputs) {
        int startIdx = 0;
        int len = inputs.length;
        int[] newInput = new int[8]; // 8 - 7 code + eos

        int[] outputIds = new int[8];
        float[] outputScores = new float[8];

        StringBuilder sb = new StringBuilder();
        float overallScore = 1.0f;
        while (len > startIdx) {

            // Clears the previous chunk's codes and results so they are neither fed in again nor
            // read back as output.
            Arrays.fill(newInput, 0);
            Arrays.fill(outputIds, 0);
            Arrays.fill(outputScores, 0f);

            // Ten codes give a chunk of 7 with the marker 2 at index 7, then a chunk of 3 with the
            // marker at index 3 and zeros after it.
            int subLen = Math.min(len - startIdx, 7);
            System.arraycopy(inputs, startIdx, newInput, 0, subLen);
            newInput[subLen] = 2;
            startIdx += subLen;

            nativePredictLetter(secondaryModel, newInput, 1, outputIds, outputScores);

            int realLength = 0;
            for (int i = 0; i < outputIds.length; i++) {
                if (outputIds[i] == 2 || outputIds[i] == 0) {
                    break;
                }
                // Output stops at the first id of 2 or 0, or the first score outside 0.1 to 1.0,
                // and only the ids before that point count.
                if (outputScores[i] < 0.1f || outputScores[i] > 1.0f) {
                    break;
                }
                realLength++;
                overallScore *= outputScores[i];
            }

            int[] picked = new int[realLength];
            System.arraycopy(outputIds, 0, picked, 0, realLength);
            String result = InputCodeUtils.toText("hi", picked);

            sb.append(result);
        }

        // Exactly one candidate is added. If nothing was kept its text is empty and its score
        // stays 1.0.
        Candidate c = new Candidate();
        c.text = sb.toString();
        c.score = overallScore;

        list.add(c);
    }

    /**
     * Maps a plan code to a bucket. Code 0 or 2 takes that bucket's head and falls back to -2.
     * Code 1 takes bucket 1 and falls back to -1. Code -2 takes the higher head of buckets 2 and 0
     * and falls back to -1. Any other code takes the highest head over all buckets and returns
     * null when all are empty. Recursion ends because -1 never recurses.
     */
    private Candidate pickCandidate(int split, SparseArray<List<Candidate>> candidateList) {
        Candidate candidate;
        List<Candidate> list;
        switch (split) {
            case -2:
                list = candidateList.get(2);
                List<Candidate> list1 = candidateList.get(0);
                if ((list == null || list.isEmpty())
                        && (list1 == null || list1.isEmpty())) {
                    // next
                    candidate = pickCandidate(-1, candidateList);
                    break;
                }

                if (list == null || list.isEmpty()) {
                    candidate = list1.remove(0);
                } else if (list1 == null || list1.isEmpty()) {
                    candidate = list.remove(0);
                } else {
                    Candidate c1 = list.get(0);
                    Candidate c2 = list1.get(0);
                    // On equal scores the head of bucket 0 is taken.
                    if (c1.score > c2.score) {
                        candidate = list.remove(0);
                    } else {
                        candidate = list1.remove(0);
                    }
                }
                break;
            case 0:
            case 2:
                list = candidateList.get(split);
                if (list == null || list.isEmpty()) {
                    candidate = pickCandidate(-2, candidateList);
                } else {
                    candidate = list.remove(0);
                }
                break;
            case 1:
                list = candidateList.get(1);
                if (list == null || list.isEmpty()) {
                    candidate = pickCandidate(-1, candidateList);
                } else {
                    candidate = list.remove(0);
                }
                break;
            default:
                // The map is keyed by head score, so buckets with equal heads share a key and only
                // the later bucket in key order is taken from.
                Map<Float, List<Candidate>> tempCandidateList = new HashMap<>();
                for (int i = 0; i < candidateList.size(); i++) {
                    list = candidateList.valueAt(i);
                    if (list != null && !list.isEmpty()) {
                        tempCandidateList.put(list.get(0).score, list);
                    }
                }

                if (tempCandidateList.isEmpty()) {
                    return null;
                }

                float maxScore = -1.0f;
                for (float f : tempCandidateList.keySet()) {
                    if (maxScore < f) {
                        maxScore = f;
                    }
                }

                candidate = tempCandidateList.get(maxScore).remove(0);
                break;
        }

        return candidate;
    }

    /**
     * Two-way merge that consumes both input lists: the higher head goes first and ties come from
     * the second list. Duplicate texts are dropped only while both lists have items. Leftover
     * tails are appended as they are. A null list makes the other one the result unchanged.
     */
    private List<Candidate> mergeCandidates(List<Candidate> candidateLists,
                                            List<Candidate> candidates) {
        if (candidateLists == null) {
            return candidates;
        }

        if (candidates == null) {
            return candidateLists;
        }

        List<Candidate> mergedCandidate = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        while (candidateLists.size() > 0 && candidates.size() > 0) {
            Candidate c1 = candidateLists.get(0);
            Candidate c2 = candidates.get(0);

            if (c1.score > c2.score) {
                if (!set.contains(c1.text)) {
                    mergedCandidate.add(c1);
                    set.add(c1.text);
                }
                candidateLists.remove(c1);
            } else {
                if (!set.contains(c2.text)) {
                    mergedCandidate.add(c2);
                    set.add(c2.text);
                }
                candidates.remove(c2);
            }
        }

        mergedCandidate.addAll(candidateLists);
        mergedCandidate.addAll(candidates);

        return mergedCandidate;
    }

    /**
     * Builds 18 pick codes, defaulting to -1 (best overall). The first three depend on counts of
     * codes 10 (eng) and 11 (het) and on which of them came last. With codes [10, 10, 11], eng is
     * 2 but the last one is 11, so neither leading branch holds and the plan starts 2, 1, 0.
     */
    private int[] buildSplitPlan(int[] contextCodes) {
        int[] splitArray = new int[18];
        Arrays.fill(splitArray, -1);
        // With no previous words every slot stays -1, so each pick is simply the best remaining
        // head.
        if (contextCodes.length == 0) {
            return splitArray;
        }

        // [Hinglish] count the preference of previous language
        int het = 0;
        int eng = 0;
        int lastLang = -1;
        for (int i = 0; i < contextCodes.length; i++) {
            if (contextCodes[i] == 10) {
                eng++;
                lastLang = 0;
            } else if (contextCodes[i] == 11) {
                het++;
                lastLang = 1;
            }
        }

        if (eng > het && lastLang == 0) {
            splitArray[0] = -2;
            splitArray[1] = -2;
            splitArray[2] = 1;
        } else if (het > eng && lastLang == 1) {
            splitArray[0] = 1;
            splitArray[1] = 1;
            splitArray[2] = -2;
        } else {
            splitArray[0] = 2;
            splitArray[1] = 1;
            splitArray[2] = 0;
        }

        return splitArray;
    }

    /**
     * Makes up to 18 picks, stops at the first null (every bucket empty) and skips texts already
     * taken, so the result can be shorter than 18.
     */
    private List<Candidate> collectCandidates(int[] splitArray, SparseArray<List<Candidate>> candidateList) {

        List<Candidate> mergedCandidateList = new ArrayList<>();
        HashSet<String> tempResults = new HashSet<>();
        for (int i = 0; i < splitArray.length; i++) {
            Candidate candidate = pickCandidate(splitArray[i], candidateList);
            if (candidate == null) {
                break;
            }

            if (!tempResults.contains(candidate.text)) {
                mergedCandidateList.add(candidate);
                tempResults.add(candidate.text);
            }
        }

        return mergedCandidateList;
    }

    public synchronized List<Candidate> predict(String lang, final String word,
                                                NgramContext ngramContext) {

        // Empty input returns a new empty list and is not cached.
        int[] codePoints = InputCodeUtils.toCodes(lang, word.toCharArray());
        if (codePoints == null || codePoints.length == 0) {
            return new ArrayList<>();
        }

        // get candidates from cache, current input
        List<Candidate> candidates = wordCache.get(word);
        if (candidates != null) {
            return candidates;
        }

        int[] contextCodes = new int[ngramContext.getPrevWordCount()];
        for (int i = 0; i < contextCodes.length; i++) {
            contextCodes[i] = InputCodeUtils.getLanguageCode(ngramContext.getPrevWord(i));
        }

        // build split plan
        int[] splitPlan = buildSplitPlan(contextCodes);

        // predict
        SparseArray<List<Candidate>> candidateArray = new SparseArray<>();
        List<Candidate> letterCandidateList = new ArrayList<>();
        final AtomicBoolean done = new AtomicBoolean(false);
        predictionLatch = new CountDownLatch(1);

        // Counts the latch down even when the primary model is not loaded, so the waiting caller
        // is released in both cases.
        Runnable predictWordRunnable = new Runnable() {
            @Override
            public void run() {
                long s1 = System.currentTimeMillis();
                if (primaryModel > 0) {
                    predictWords(candidateArray, word, codePoints);
                    lastPrefix = word;
                }

                predictionLatch.countDown();
                done.set(true);
            }
        };

        Thread thread = new Thread(predictWordRunnable);
        thread.start();

        long s1 = System.currentTimeMillis();
        // Runs on the caller's thread at the same time as the worker.
        if (secondaryModel > 0) {
            predictLetters(letterCandidateList, codePoints);
        }

        // The done flag skips waiting when the worker has already finished; the latch covers the
        // case where it has not yet set the flag.
        if (!done.get()) {
            boolean interrupted = false;
            while (true) {
                try {
                    // If interrupted, the wait continues and the interrupt is restored afterwards.
                    predictionLatch.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        // Transliterations are matched on the lowercased word and all share a fixed score of
        // 0.999.
        List<Candidate> hinglishCandidateList = new ArrayList<>();
        String key = word.toLowerCase();
        if (transliterations != null && transliterations.containsKey(key)) {
            for (String s : transliterations.get(key)) {
                Candidate c = new Candidate();
                c.text = s;
                c.score = 0.999f;
                hinglishCandidateList.add(c);
            }
        }

        List<Candidate> hingilshMergedCandidates = mergeCandidates(letterCandidateList, hinglishCandidateList);
        // Bucket 1 is null when the primary model was not loaded, and mergeCandidates then returns
        // the letter and transliteration list itself.
        candidateArray.put(1, mergeCandidates(candidateArray.get(1), hingilshMergedCandidates));

        candidates = collectCandidates(splitPlan, candidateArray);

        wordCache.put(word, candidates);

        return candidates;
    }

    /**
     * Vocabulary and transliterations are kept, so a later init skips reading them again.
     */
    public void release() {
        if (primaryModel != 0) {
            nativeDestroy(primaryModel);
            primaryModel = 0;
        }
        if (secondaryModel != 0) {
            nativeDestroy(secondaryModel);
            secondaryModel = 0;
        }
        wordCache.evictAll();
        lastPrefix = "";
        loaded = false;
    }

    /**
     * Lines are trimmed before they are stored, and the reader is closed even if reading fails.
     */
    private void loadVocabulary(Context context, String path, List<String> list) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                list.add(line.trim());
            }
        } finally {
            FileUtils2.closeQuietly(reader);
        }
    }

    private void loadTransliterations(Context context, String path, Map<String, List<String>> map) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // The first whitespace-separated token, lowercased, is the key and the second is
                // appended to that key's list; any further tokens are ignored.
                String[] splits = line.trim().split("\\s+");
                String key = splits[0].toLowerCase();
                List<String> temp = new ArrayList<>();
                if (map.containsKey(key)) {
                    temp.addAll(map.get(key));
                }
                temp.add(splits[1]);
                map.put(key, temp);
            }
        } finally {
            FileUtils2.closeQuietly(reader);
        }
    }

    /**
     * Text assets are read only when their collections are still empty. The model handles are
     * opened through AppHelper.getContext() rather than the given context. An IOException calls
     * release and returns false, and loaded is set only after both models are opened.
     */
    public boolean init(Context context) {
        boolean done = true;
        try {
            long s1 = System.currentTimeMillis();
            if (vocabulary.isEmpty()) {
                loadVocabulary(context, "vocabulary/vocab_hindi",
                    vocabulary);
            }

            if (transliterations.isEmpty()) {
                loadTransliterations(context,
                    "vocabulary/vocab_en_to_hindi",
                    transliterations);
            }

            primaryModel = loadNativeModel(AppHelper.getContext(), "model/hinglish0.mp3");
            secondaryModel = loadNativeModel(AppHelper.getContext(), "model/hinglish1.mp3");
            loaded = true;
        } catch (IOException e) {
            Log.e("RNN Model", "init model failed", e);
            release();
            done = false;
        }

        return done;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
