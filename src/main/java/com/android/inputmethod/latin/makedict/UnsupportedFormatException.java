package com.android.inputmethod.latin.makedict;

/**
 * Thrown when a dictionary file is in a format this code can't read.
 */
public final class UnsupportedFormatException extends Exception {
    public UnsupportedFormatException(final String message) {
        super(message);
    }
}
