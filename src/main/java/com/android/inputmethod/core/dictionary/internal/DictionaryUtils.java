package com.android.inputmethod.core.dictionary.internal;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.StringUtils;

import java.util.Locale;

/**
 * Helpers shared by the dictionary classes.
 */
public final class DictionaryUtils {
    /** the dictionary type of a main (word) dictionary */
    public static final int DICT_TYPE_MAIN = 0;
    /** the dictionary type of a language model for the RNN engine */
    public static final int DICT_TYPE_RNN_MODEL = 9;

    private DictionaryUtils() {
    }

    public static final class Helper {
        private Helper() {
        }

        /**
         * Whether two locale strings share a dictionary: "en" and "en_US" do, "zh_TW" and "zh_CN"
         * don't.
         */
        public static boolean isSameLocale(final String a, final String b) {
            if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
                return false;
            }
            return StringUtils.getDictKey(normalize(a)).equals(StringUtils.getDictKey(normalize(b)));
        }

        /**
         * The name engines know a dictionary type by, as the new-dictionary broadcast carries
         * it: "rnn_model" for a language model, "main" for any word dictionary.
         */
        public static String getDictTypeName(final int engineType, final int dictType) {
            return dictType == DICT_TYPE_RNN_MODEL ? "rnn_model" : "main";
        }

        private static String normalize(final String locale) {
            return locale.replace('-', '_').toLowerCase(Locale.ROOT);
        }
    }
}
