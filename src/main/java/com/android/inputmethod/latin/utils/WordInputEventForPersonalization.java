package com.android.inputmethod.latin.utils;

/**
 * One typed word with its context, as the personalization natives take a batch of them. Nothing
 * builds these yet: only the native declaration in BinaryDictionary names the type.
 */
public final class WordInputEventForPersonalization {
    private WordInputEventForPersonalization() {
    }
}
