/*
 * Wraps a native next-word model for predictions. load starts a FileModelLoader once; when its
 * listener reports success, the vocabularies are replaced and a NativeModel is built and
 * published, after which isLoaded is true. A prediction calls feedContext to turn context words
 * and typed characters into ids and run the model, then predict to copy the top results into the
 * caller's buffers. Both use nativeModel directly, so the model must be loaded first. release
 * destroys the loader and model so a later load starts over.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.core.engine.loader.FileModelLoader;
import com.android.inputmethod.core.engine.loader.ModelLoader;
import com.bralerix.util.LogUtils;
import com.zendanex.swig.NativeModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RnnPredictor {
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]*[0-9]+.*[0-9]*\\w*");
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile("[,;&:\\-\\$]+");
    /**
     * Volatile so the model published by the load callback is seen by the thread that checks
     * isLoaded and predicts.
     */
    private volatile NativeModel nativeModel;
    /**
     * Empty until a model loads, and then replaced by the loader's maps.
     */
    private Map<String, Integer> vocab = new HashMap<>();
    private Map<String, Integer> charVocab = new HashMap<>();
    private Map<Integer, String> idToWord = new HashMap<>();
    private volatile ModelLoader modelLoader = null;

    private ModelLoader.LoadListener loadListener = new ModelLoader.LoadListener() {

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onModelLoaded(Map<String, Integer> vocab, Map<String, Integer> charVocab,
                      Map<Integer, String> idToWord, byte[] model) {
            if (LogUtils.isLoggable("RNNModel")) {
                Log.v("RNNModel", "rnn model is loaded.");
            }
            RnnPredictor.this.vocab = vocab;
            RnnPredictor.this.charVocab = charVocab;
            RnnPredictor.this.idToWord = idToWord;
            NativeModel nm = new NativeModel(model, "xd", "Y", new int[] { 1, 1 }, 2, 20, true);
            nm.addOutput("H", "je", new int[] { 2, 2, 1, 400 }, 4, false);
            nativeModel = nm;
        }
    };

    /**
     * Tries the exact word, then its lower case, then classes: "Hello" finds "hello" if only that
     * is known, "3.5" maps to "<num>", ";" to "<pun>" and anything else to "<unk>".
     */
    private int getWordId(String input) {
        if (vocab.containsKey(input)) {
            return vocab.get(input);
        } else if (vocab.containsKey(input.toLowerCase())) {
            return vocab.get(input.toLowerCase());
        } else if (NUMBER_PATTERN.matcher(input).matches()) {
            return vocab.get("<num>");
        } else if (PUNCTUATION_PATTERN.matcher(input).matches()) {
            return vocab.get("<pun>");
        }
        return vocab.get("<unk>");
    }

    /**
     * Special tokens and unknown ids empty that slot of wordBuffer, which is reused between calls.
     * A null slot gets frequency -1. Probabilities scale to at most 2,000,000, e.g. 0.25 gives 500,000.
     */
    private void fillResults(int[] wordIndexes, float[] probabilities, String[] wordBuffer, int[] frequencyBuffer) {
        for (int i = 0; i < probabilities.length; ++i) {
            String w = idToWord.get(wordIndexes[i]);
            if (isSpecialToken(w)) {
                wordBuffer[i] = null;
                continue;
            }
            wordBuffer[i] = w;
        }
        for (int i = 0; i < wordIndexes.length; ++i) {
            frequencyBuffer[i] = wordBuffer[i] == null ? -1 : Math.min(2_000_000, (int)(2_000_000 * probabilities[i]));
        }
    }

    private int getCharId(String character) {
        Integer id = charVocab.get(character);
        // Characters missing from the character vocabulary use its "<unk>" id.
        return id == null ? charVocab.get("<unk>") : id;
    }

    private boolean isSpecialToken(String w) {
        return w == null || w.equals("<eos>") || w.equals("<pad>")
                || w.equals("<num>") || w.equals("<pun>");
    }

    public void release() {
        if (modelLoader != null) {
            modelLoader.release();
            modelLoader = null;
        }
        if (nativeModel != null) {
            nativeModel.destroy();
            nativeModel = null;
        }
    }

    public void load(Context context, String path) {
        // A loader that already exists blocks a new load, even with another path, until release
        // clears it.
        if (modelLoader == null) {
            modelLoader = new FileModelLoader(path);
            modelLoader.load(context, loadListener);
        }
    }

    public void feedContext(String[] context, int startIndex, String input, boolean addSep, int maxWords) {
        // The array has room for every context word plus one id per typed character. Empty words
        // are skipped, so only the first wordIdIndex ids count. Context ["", "hi"] from index 0
        // with input "ab" fills hi, a, b and passes a count of 3.
        int[] wordIds = new int[context.length + input.length()];
        int wordIdIndex = 0;
        for (int i = startIndex; i < context.length; ++i) {
            if (!context[i].isEmpty())
                wordIds[wordIdIndex++] = getWordId(context[i]);
        }
        int charIndex = 0;
        while (charIndex < input.length()) {
            String str = input.substring(charIndex, charIndex + 1);
            wordIds[wordIdIndex++] = getCharId(str);
            charIndex += 1;
        }
        nativeModel.run(wordIds, wordIdIndex, addSep, maxWords);
    }

    public void predict(String[] wordBuffer, int[] frequencyBuffer) {
        // Only as many results as the shorter buffer holds are read; a null buffer means none.
        int len = Math.min(wordBuffer == null ? 0 : wordBuffer.length,
                frequencyBuffer == null ? 0 : frequencyBuffer.length);
        int[] wordIndexes = new int[len];
        float[] probabilities = new float[len];
        for (int i = 0; i < len; ++i) {
            // Slot i of the buffers takes the model's i-th word index and probability.
            wordIndexes[i] = nativeModel.getWordIndex(i);
            probabilities[i] = nativeModel.getProbability(i);
        }
        fillResults(wordIndexes, probabilities, wordBuffer, frequencyBuffer);
    }

    public boolean isLoaded() {
        return nativeModel != null;
    }
}
