package com.android.inputmethod.latin.makedict;

import java.util.HashMap;

/**
 * The format description of a binary dictionary: its header attributes and format options.
 */
public final class FormatSpecNew {
    private FormatSpecNew() {
    }

    /**
     * The attributes stored in a dictionary header (locale, version, ...).
     */
    public static final class DictionaryOptions {
        public final HashMap<String, String> mAttributes;

        public DictionaryOptions(final HashMap<String, String> attributes) {
            mAttributes = attributes;
        }
    }

    /**
     * The format version of a dictionary and whether its entries carry history (timestamps).
     */
    public static final class FormatOptions {
        public final int mVersion;
        public final boolean mHasTimestamp;

        public FormatOptions(final int version, final boolean hasTimestamp) {
            mVersion = version;
            mHasTimestamp = hasTimestamp;
        }
    }
}
