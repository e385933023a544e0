/*
 * A sorted set that keeps only the best capacity suggestions. Each add first compares the new word
 * with the current worst and rejects it if it ranks lower; otherwise the word goes in and the
 * overflow is trimmed from the end.
 */
package com.android.inputmethod.core.engine.suggest;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.WordInfo;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * The suggestions of one query, best first: higher score first, then the word in alphabetical
 * order. At most capacity words are kept.
 */
public final class SuggestionResults extends TreeSet<WordInfo> {
    private static final Comparator<WordInfo> BEST_FIRST = new Comparator<WordInfo>() {
        @Override
        public int compare(final WordInfo a, final WordInfo b) {
            if (a.score != b.score) {
                // For example, scores 90 and 80 give -1, so the 90 comes first.
                return a.score > b.score ? -1 : 1;
            }
            // Same score and same word compare as 0, so the set keeps only the first such entry
            // and add returns false.
            return a.word.compareTo(b.word);
        }
    };

    private final int capacity;

    public SuggestionResults(final int capacity) {
        super(BEST_FIRST);
        this.capacity = capacity;
    }

    @Override
    public boolean add(final WordInfo info) {
        // With capacity 2 and scores 90 and 80 held, 70 compares above 80 and is rejected here
        // without being inserted.
        if (size() >= capacity && BEST_FIRST.compare(info, last()) > 0) {
            return false;
        }
        final boolean added = super.add(info);
        // Adding 85 to that set leaves three entries, so pollLast drops the 80.
        if (size() > capacity) {
            pollLast();
        }
        return added;
    }

    @Override
    public boolean addAll(final Collection<? extends WordInfo> infos) {
        boolean changed = false;
        if (infos != null) {
            for (final WordInfo info : infos) {
                // Each word goes through add, so the capacity limit applies; the result is true if
                // any one of them was kept.
                changed |= add(info);
            }
        }
        return changed;
    }
}
