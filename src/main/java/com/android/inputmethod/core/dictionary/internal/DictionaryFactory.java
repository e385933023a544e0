package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.latin.AssetFileAddress;
import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.StaticDictionary;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Factory class for static methods to create instances of dictionaries.
 *
 * All methods are static and this class cannot be inherited.
 */
public final class DictionaryFactory {
  /**
   * Creates the main dictionary for the given locale from its dictionary files.
   *
   * @param context application context for reading resources
   * @param locale the main locale for extracting words
   * @return an initialized instance of CompositeDictionary, or null if no locale is defined
   */
  public static CompositeDictionary createMainDictionary(
    final Context context, final Locale locale, final boolean fullSize) {
    // A null or root locale, or the language "zz", is reported and yields null instead of a
    // dictionary.
    if (locale == null || locale.equals(Locale.ROOT) || "zz".equalsIgnoreCase(locale.getLanguage())) {
      LogUtils.reportException("DictionaryFactory", "No locale defined for dictionary", new Exception("No locale defined for dictionary"));
      return null;
    }
    LinkedList<Dictionary> dictList = CollectionUtils.newLinkedList();

    // This locale skips the file lookup: a static "hinglish" dictionary, and an on-memory one
    // whose Hinglish model gives the suggestions.
    if ("hi_HINGLISH".equals(locale.toString())){
      Log.e("test", "add hinglish dl dict2");
      final Dictionary staticDictionary = new StaticDictionary(context, "hinglish", locale, "main");
      dictList.add(staticDictionary);
      dictList.add(new BinaryDictionary("hinglish", fullSize, locale, "main", 403, new HashMap<String, String>()));
      return new CompositeDictionary("main", dictList);
    }
    final ArrayList<AssetFileAddress> fileList =
      DictionaryManager.getInstance(context).getDictionaryFiles(locale);
    if (null != fileList) {
      for (AssetFileAddress fileName : fileList) {
        BinaryDictionary dictionary = new BinaryDictionary(fileName.filename, fileName.offset, fileName.length, fullSize, locale, "main");
        // Files that do not open as a valid dictionary are dropped. The result can be a composite
        // with no dictionaries, whose getSuggestions then returns null.
        if (dictionary.isValidDictionary()) {
          dictList.add(dictionary);
        }
      }
    }
    return new CompositeDictionary("main", dictList);
  }
}
