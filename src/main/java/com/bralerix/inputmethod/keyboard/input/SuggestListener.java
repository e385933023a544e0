package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.core.engine.suggest.b_2;

/**
 * Receives updated text and candidate words along with their position index.
 */
public interface SuggestListener {
    void onTextUpdate(String text);

    void onCandidates(int index, b_2.a_2 word);
}
