package com.android.inputmethod.latin.suggest;

import java.util.Arrays;

/**
 * The option array handed to the native suggestion call: fixed slots for batch input, full edit
 * distance, input style and language weight, followed by the keyboard's additional feature flags.
 */
public final class NativeSuggestOptions {
    private static final int IS_BATCH_INPUT = 0;
    private static final int USE_FULL_EDIT_DISTANCE = 1;
    private static final int INPUT_STYLE = 2;
    private static final int WEIGHT_IN_THOUSANDS = 3;
    private static final int OPTIONS_SIZE = 4;

    private int[] options = new int[OPTIONS_SIZE];

    public void setBatchInput(final boolean value) {
        options[IS_BATCH_INPUT] = value ? 1 : 0;
    }

    public void setUseFullEditDistance(final boolean value) {
        options[USE_FULL_EDIT_DISTANCE] = value ? 1 : 0;
    }

    public void setInputStyle(final int inputStyle) {
        options[INPUT_STYLE] = inputStyle;
    }

    public void setWeight(final float weight) {
        options[WEIGHT_IN_THOUSANDS] = (int) (weight * 1000);
    }

    /**
     * Replaces the additional feature flags; null leaves none.
     */
    public void setFlags(final int[] flags) {
        final int flagCount = flags == null ? 0 : flags.length;
        final int[] newOptions = Arrays.copyOf(options, OPTIONS_SIZE + flagCount);
        if (flagCount > 0) {
            System.arraycopy(flags, 0, newOptions, OPTIONS_SIZE, flagCount);
        }
        options = newOptions;
    }

    public int[] getOptions() {
        return options;
    }
}
