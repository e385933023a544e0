/*
 * Holds the parsed header of a binary dictionary: the offset where its body starts and the options
 * read from the header.
 */
package com.android.inputmethod.latin.makedict;

/**
 * The header of a binary dictionary as read from the file.
 */
public final class DictionaryHeader {
    public final int mBodyOffset;
    public final FormatSpecNew.DictionaryOptions mDictionaryOptions;
    public final FormatSpecNew.FormatOptions mFormatOptions;

    public DictionaryHeader(final int headerSize,
            final FormatSpecNew.DictionaryOptions dictionaryOptions,
            final FormatSpecNew.FormatOptions formatOptions) {
        // The body begins right after the header, so the header size is the body offset.
        mBodyOffset = headerSize;
        mDictionaryOptions = dictionaryOptions;
        mFormatOptions = formatOptions;
    }
}
