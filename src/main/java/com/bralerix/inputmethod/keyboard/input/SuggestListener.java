/*
 * Declares callbacks for updated text and for a candidate word with its index.
 */
package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;

public interface SuggestListener {
    void onTextUpdate(String text);

    void onCandidates(int index, SuggestedWords.SuggestedWord word);
}
