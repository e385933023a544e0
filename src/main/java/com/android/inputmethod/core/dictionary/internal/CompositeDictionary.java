/*
 * Presents several Dictionary objects as one: suggestion calls query each member in list order and
 * join the results, getFrequency takes the highest member value, and isValidWord and isAvailable
 * are true when any member says so. Members sit in a copy-on-write list with nulls removed at
 * construction, so iteration is not disturbed by changes made through getDictionaries. close is
 * passed on to every member.
 */
package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;
import com.android.inputmethod.latin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A composite Dictionary that combines results from any number of other dictionaries.
 */
public final class CompositeDictionary extends Dictionary {
  /**
   * Copy-on-write so iterating loops see a stable snapshot; getDictionaries hands out this live
   * list, so changes made through it change this composite.
   */
  protected final CopyOnWriteArrayList<Dictionary> dictionaries;

  public CompositeDictionary(String dictType, Collection<Dictionary> dictionaries) {
    super(dictType);
    this.dictionaries = CollectionUtils.newCopyOnWriteArrayList(dictionaries);
    // Nulls are stripped here, so later loops call members without null checks.
    this.dictionaries.removeAll(Collections.singleton(null));
  }

  public CopyOnWriteArrayList<Dictionary> getDictionaries() {
    return dictionaries;
  }

  @Override
  public void close() {
    for (Dictionary dictionary : dictionaries) {
      dictionary.close();
    }
  }

  @Override
  public int getFrequency(String threeGram) {
    // With no members the result is -1; otherwise it is the highest member value, e.g. members
    // returning 3, 7 and 5 give 7.
    int maxFreq = -1;
    for (int i = dictionaries.size() - 1; i >= 0; i--) {
      int tmpFreq = dictionaries.get(i).getFrequency(threeGram);
      if (tmpFreq >= maxFreq) {
        maxFreq = tmpFreq;
      }
    }
    return maxFreq;
  }

  /**
   * Returns the suggestions of all dictionaries, or null if there is no dictionary.
   */
  @Override
  public ArrayList<SuggestedWord> getSuggestions(final ComposedData composedData,
                                                 final NgramContext ngramContext, long currentTime, SessionId sessionId, final int limit, final float additionalFreq, final float[] languageWeight) {
    // The first member's list, or a new empty one when it returns null, becomes the result and
    // later members' lists are appended unsorted and without removing duplicates. The limit
    // applies per member, so with limit 3 and two members returning 3 each the result has 6
    // entries.
    if (dictionaries.isEmpty()) return null;
    ArrayList<SuggestedWord> suggestions;
    suggestions = dictionaries.get(0).getSuggestions(composedData, ngramContext, currentTime, sessionId, limit,
        additionalFreq, languageWeight);
    if (suggestions == null) {
      suggestions = new ArrayList<SuggestedWord>();
    }
    final int size = dictionaries.size();
    for (int i = 1; i < size; ++i) {
      ArrayList<SuggestedWord> secondSuggestions = dictionaries.get(i).getSuggestions(
          composedData, ngramContext, currentTime, sessionId, limit, additionalFreq, languageWeight);
      if (null != secondSuggestions) {
        suggestions.addAll(secondSuggestions);
      }
    }
    return suggestions;
  }

  @Override
  public ArrayList<SuggestedWord> getSuggestions(final WordComposer codes, final String prevWord,
                                                 final ProximityInfo proximityInfo, final boolean blockOffensiveWords, final int[] additionalFeaturesOptions) {
    // Same joining as the other overload, for the word-composer signature; null only when there
    // are no members.
    if (dictionaries.isEmpty()) return null;
    ArrayList<SuggestedWord> suggestions;
    suggestions = dictionaries.get(0).getSuggestions(codes, prevWord, proximityInfo,
        blockOffensiveWords, additionalFeaturesOptions);
    if (suggestions == null) {
      suggestions = CollectionUtils.newArrayList();
    }
    final int size = dictionaries.size();
    for (int i = 1; i < size; ++i) {
      ArrayList<SuggestedWord> secondSuggestions = dictionaries.get(i).getSuggestions(
          codes, prevWord, proximityInfo, blockOffensiveWords, additionalFeaturesOptions);
      if (null != secondSuggestions) {
        suggestions.addAll(secondSuggestions);
      }
    }
    return suggestions;
  }

  @Override
  public boolean isAvailable() {
    // Stops at the first member that reports itself available.
    for (Dictionary dict : dictionaries) {
      if (dict != null && dict.isAvailable()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isValidWord(String word) {
    // Checks members from last to first and stops at the first that accepts the word.
    for (int i = dictionaries.size() - 1; i >= 0; i--) {
      if (dictionaries.get(i).isValidWord(word)) {
        return true;
      }
    }
    return false;
  }

}
