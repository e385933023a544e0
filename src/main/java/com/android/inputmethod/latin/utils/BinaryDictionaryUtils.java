package com.android.inputmethod.latin.utils;

import java.io.File;

/**
 * File helpers for binary dictionaries.
 */
public final class BinaryDictionaryUtils {
    private BinaryDictionaryUtils() {
    }

    /**
     * Moves a dictionary file to its new name, replacing the target.
     */
    public static boolean renameDict(final File dictFile, final File newDictFile) {
        if (newDictFile.exists() && !newDictFile.delete()) {
            return false;
        }
        return dictFile.renameTo(newDictFile);
    }
}
