package com.android.inputmethod.pinyin;

import android.view.inputmethod.CompletionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Chinese (pinyin) input state: the completions that the editor offers while the compact
 * Chinese keyboard is up, as texts in the editor's order, for the candidate list.
 */
public class PinyinManager {
    private static final PinyinManager INSTANCE = new PinyinManager();

    private List<CharSequence> completions = Collections.emptyList();

    private PinyinManager() {
    }

    public static PinyinManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCompletions(CompletionInfo[] infos) {
        final List<CharSequence> texts = new ArrayList<>();
        if (infos != null) {
            for (CompletionInfo info : infos) {
                if (info != null && info.getText() != null && info.getText().length() > 0) {
                    texts.add(info.getText());
                }
            }
        }
        completions = Collections.unmodifiableList(texts);
    }

    /**
     * A new input starts without the last editor's completions.
     */
    public synchronized void reset() {
        completions = Collections.emptyList();
    }

    public synchronized List<CharSequence> getCompletions() {
        return completions;
    }
}
