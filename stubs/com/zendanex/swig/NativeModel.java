package com.zendanex.swig;

/**
 * Stand-in for the native RNN language model (a SWIG wrapper around native code that can't be had
 * here) that RnnPredictor drives. It holds no model and predicts nothing: every result slot is an
 * unknown word id with probability 0, which RnnPredictor skips.
 */
public class NativeModel {

    public NativeModel(byte[] model, String inputName, String outputName, int[] inputShape,
            int inputRank, int maxWords, boolean flag) {
    }

    public void addOutput(String name, String stateName, int[] shape, int rank, boolean flag) {
    }

    public void run(int[] ids, int count, boolean addSeparator, int maxWords) {
    }

    public int getWordIndex(int index) {
        return -1;
    }

    public float getProbability(int index) {
        return 0f;
    }

    public void destroy() {
    }
}
