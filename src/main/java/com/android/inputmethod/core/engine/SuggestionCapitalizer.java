package com.android.inputmethod.core.engine;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.WordInfo;

import java.util.Locale;

/**
 * Gives a suggestion the case of the typed word, and the typed word's trailing apostrophes.
 */
public final class SuggestionCapitalizer {
    private SuggestionCapitalizer() {
    }

    /**
     * A copy of the word in upper case when the typed word is, else with its first letter in
     * upper case when the typed word's is, followed by the given number of apostrophes.
     */
    public static WordInfo capitalize(final WordInfo wordInfo, final Locale locale,
            final boolean allUpperCase, final boolean firstUpperCase, final int trailingApostrophes) {
        final Locale caseLocale = locale == null ? Locale.ROOT : locale;
        final StringBuilder word = new StringBuilder();
        if (allUpperCase) {
            word.append(wordInfo.word.toUpperCase(caseLocale));
        } else if (firstUpperCase) {
            final int firstLength = Character.charCount(wordInfo.word.codePointAt(0));
            word.append(wordInfo.word.substring(0, firstLength).toUpperCase(caseLocale))
                    .append(wordInfo.word.substring(firstLength));
        } else {
            word.append(wordInfo.word);
        }
        for (int i = 0; i < trailingApostrophes; i++) {
            word.append('\'');
        }
        return wordInfo.withWord(word.toString());
    }
}
