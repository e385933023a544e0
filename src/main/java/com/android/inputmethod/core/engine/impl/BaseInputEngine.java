/*
 * Turns the state of a word being composed into an ordered list of suggestions, and passes
 * learning, settings and locale changes on to a shared DictionaryFacade. suggest sends batch input
 * to buildNextWordSuggestions and all other input to buildSuggestions, and records how long each
 * takes. Both builders get raw results from the subclass's querySuggestions, fix their case,
 * reorder the list and wrap it in SuggestedWords. The other methods look up the facade's named
 * sub-dictionaries ("user", "history", "kappi", "navigation") or call the facade directly.
 * Learning runs through the learnUserWord and learnHistoryWord hooks, so each subclass decides how
 * a word is stored.
 */
package com.android.inputmethod.core.engine.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.DictionaryFacade;
import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.core.dictionary.internal.DictionaryStore;
import com.android.inputmethod.core.dictionary.internal.history.HistoryDictionary;
import com.android.inputmethod.core.engine.Engine;
import com.android.inputmethod.core.engine.EngineConfig;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.LocaleChangeCallback;
import com.android.inputmethod.core.engine.SuggestionCapitalizer;
import com.android.inputmethod.core.engine.WordDictionary;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.WordInfo;
import com.android.inputmethod.core.engine.suggest.SuggestionResults;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.android.inputmethod.latin.navigation.NavigationSettings;
import com.android.inputmethod.latin.navigation.kappi.KappiDictionary;
import com.android.inputmethod.latin.navigation.places.NavigationDictionary;
import com.android.inputmethod.latin.session.SessionId;
import com.android.inputmethod.latin.utils.AutoCorrectionUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.bralerix.inputmethod.keyboard.input.RichInputConnection;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply createEngineContext, querySuggestions and the two learning hooks; everything
 * else here only touches the shared facade.
 */
public abstract class BaseInputEngine implements Engine {

    /**
     * The one facade that every query, lookup and setting change in this class and its subclasses
     * goes through.
     */
    protected DictionaryFacade dictionary;
    /**
     * Holds the application context rather than the context passed in, so the engine does not keep
     * a shorter-lived context alive.
     */
    protected Context appContext;
    /**
     * Built once in the constructor over the same facade, and returned unchanged by
     * getWordDictionary.
     */
    private WordDictionary dictionaryFacade;

    public BaseInputEngine(Context context, DictionaryFacade dictionary) {
        this.appContext = context.getApplicationContext();
        this.dictionary = dictionary;
        this.dictionaryFacade = new DefaultWordDictionary(dictionary);
    }

    /**
     * buildSuggestions reads the first result twice: once as the typed-word entry, where its
     * inDictionary flag is checked, and once as the auto-correction candidate. Ranking order
     * therefore matters. Both builders in this class pass 0 as the last argument.
     */
    protected abstract SuggestionResults querySuggestions(WordComposer wordComposer,
        RichInputConnection inputConnection, EngineContext context, ProximityInfo proximityInfo,
        SessionId sessionId, int paramInt);

    @Override
    public SuggestedWords suggest(WordComposer wordComposer,
                                  RichInputConnection inputConnection, EngineContext context, ProximityInfo proximityInfo, int[] aKeyboard,
                                  int xCoordinate, int yCoordinate) {
        // elapsedRealtime is monotonic, so a change to the wall clock cannot distort the recorded
        // duration.
        long startTime = SystemClock.elapsedRealtime();
        SuggestedWords wordSuggestions;
        if (wordComposer.isBatchInput()) {
            wordSuggestions = buildNextWordSuggestions(wordComposer, inputConnection,
                context, proximityInfo, aKeyboard, yCoordinate);
            PerformanceAnalyzer.getInstance().recordBatchSuggestTime(SystemClock.elapsedRealtime() - startTime);
        } else {
            wordSuggestions = buildSuggestions(wordComposer,
                inputConnection, context, proximityInfo, aKeyboard, yCoordinate);
            PerformanceAnalyzer.getInstance().recordSuggestTime(SystemClock.elapsedRealtime() - startTime);
        }
        return wordSuggestions;
    }

    private SuggestedWords buildSuggestions(WordComposer wordComposer,
            RichInputConnection inputConnection, EngineContext ngramContext,
                                            ProximityInfo proximityInfo, int[] aKeyboard, int yCoordinate) {
        int quote = wordComposer.getApostropheCount();
        // Drop the trailing {@code quote} characters from the typed word.
        final String cleanedTypedWord;
        final String composedTypedWord = wordComposer.getTypedWord();
        // The length check keeps at least one character. For "dogs'" with one apostrophe the
        // cleaned word is "dogs". For a lone "'" the length is not greater than the count, so the
        // word is kept as typed.
        if (quote > 0 && composedTypedWord.length() > quote) {
            cleanedTypedWord = composedTypedWord.substring(0, composedTypedWord.length() - quote);
        } else {
            cleanedTypedWord = composedTypedWord;
        }

        WordComposer adjustedWordComposer = wordComposer;
        // The apostrophes are removed from a separate WordComposer built from the original, so the
        // query sees the word without them while the caller's composer is left untouched.
        if (quote > 0) {
            adjustedWordComposer = new WordComposer(wordComposer);
            for (int i = quote - 1; i >= 0; --i) {
                adjustedWordComposer.deleteLast();
            }
        }

        KeyboardPrefs settings =
                (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // The SessionId combines the current input mode from settings with the keyboard codes
        // passed to suggest.
        SuggestionResults suggestionResults = querySuggestions(adjustedWordComposer, inputConnection, ngramContext, proximityInfo,
                new SessionId(settings.getInputMode(), aKeyboard), 0);
        // Null when there are no results. Every flag below that depends on this entry then stays
        // false.
        final WordInfo typedWordInfo = suggestionResults.isEmpty()
                ? null
                : suggestionResults.iterator().next();

        final String suggestionText = typedWordInfo == null ? null : typedWordInfo.word;

        boolean allowsToBeAutoCorrected = false;

        boolean foundInDictionaryTemp = false;
        if (typedWordInfo != null && typedWordInfo.inDictionary) {
            foundInDictionaryTemp = true;
        }

        boolean canFollowWord = false;
        // A first result of kind 7 sets canFollowWord, which later blocks automatic correction
        // completely.
        if (typedWordInfo != null && typedWordInfo.isKind(7)) {
            canFollowWord = true;
        }

        // Only a first result of kind 3 counts as an auto-correction candidate; any other kind
        // leaves this null.
        String autoCorrectMaybeText = suggestionResults.isEmpty() || !suggestionResults.first().isKind(
                3) ? null : suggestionResults.first().word;

        // Correction is allowed when a candidate differs from the cleaned word, for example "teh"
        // against "the". For words longer than one character it is also allowed when the first
        // result is in the dictionary or the facade does not know the word. A single character
        // such as "a" with no differing candidate is never allowed.
        if ((autoCorrectMaybeText != null && !autoCorrectMaybeText.equals(cleanedTypedWord))
                || (cleanedTypedWord.length() > 1 && (foundInDictionaryTemp || !dictionary.isKnownWord(
                cleanedTypedWord, wordComposer.isAutoCapitalized())))) {
            allowsToBeAutoCorrected = true;
        }

        boolean shouldAutoCorrectMaybeText = false;
        // Every one of these conditions must hold before the threshold test runs. If any fails,
        // shouldAutoCorrectMaybeText stays false.
        if (settings.isAutoCorrectionEnabled() // auto correct enabled in settings
                && allowsToBeAutoCorrected
                && wordComposer.isComposing()
                && !suggestionResults.isEmpty()
                && !wordComposer.hasDigits()
                && !wordComposer.isMostlyCaps()
                && !wordComposer.isCommittedFromText()
                && dictionary.hasMainDictionary() // should have dictionary
                && !canFollowWord) {
            shouldAutoCorrectMaybeText = AutoCorrectionUtils.shouldAutoCorrect(suggestionResults.first(),
                    cleanedTypedWord, settings.getAutoCorrectionThreshold());
        }

        ArrayList<WordInfo> suggestionsContainer = CollectionUtils.toArrayList(suggestionResults);
        final int suggestionsCount = suggestionsContainer.size();
        // The first letter is capitalized when the composer was auto-capitalized or the input
        // style is 5 or 1. The whole word is upper-cased when the composer is all upper case or
        // the style is 7 or 3.
        final boolean isFirstCharCapitalized = wordComposer.isAutoCapitalized()
                || wordComposer.getInputStyle() == 5
                || wordComposer.getInputStyle() == 1;
        final boolean isAllUpperCase = wordComposer.isAllUpperCase()
                || wordComposer.getInputStyle() == 7
                || wordComposer.getInputStyle() == 3;

        // A non-zero apostrophe count forces the capitalizer pass even when no case flag is set,
        // because the count is handed to the capitalizer with each word.
        if (isFirstCharCapitalized || isAllUpperCase || quote != 0) {
            for (int i = 0; i < suggestionsCount; ++i) {
                final WordInfo word = suggestionsContainer.get(i);
                suggestionsContainer.set(i,
                        SuggestionCapitalizer.capitalize(word, dictionary.getLocale(), isAllUpperCase,
                                isFirstCharCapitalized, quote));
            }
        }

        // The typed word keeps its apostrophes, because it comes from composedTypedWord, and gets
        // the same casing rule: "hello" becomes "Hello" or "HELLO". Its Integer.MAX_VALUE score
        // ranks it above any dictionary result.
        if (!TextUtils.isEmpty(composedTypedWord)) {
            final String typedWord = isFirstCharCapitalized
                    ? composedTypedWord.substring(0, 1).toUpperCase()
                    + composedTypedWord
                    .substring(1)
                    : isAllUpperCase ? composedTypedWord.toUpperCase() : composedTypedWord;
            // Insert this user typed word always at index 0
            suggestionsContainer.add(0, new WordInfo(typedWord, "", Integer.MAX_VALUE, 0,
                    Dictionary.DICTIONARY_USER_TYPED, -1,
                    -1));
        }
        // Runs after the typed word sits at index 0, so duplicates are judged against the list
        // that includes it.
        WordInfo.removeDuplicates(suggestionsContainer);

        // This applies when the typed word equals the top result ignoring case and that result is
        // in the dictionary. For example, with "hello" typed and "Hello" found, the entries at
        // index 0 and 1 swap. The size check makes sure index 1 exists.
        boolean willAutoCorrect = shouldAutoCorrectMaybeText && (foundInDictionaryTemp)
                && composedTypedWord.equalsIgnoreCase(suggestionText) && suggestionsContainer.size() > 1;

        if (willAutoCorrect) {
            final WordInfo temp = suggestionsContainer.get(0);
            suggestionsContainer.set(0, suggestionsContainer.get(1));
            suggestionsContainer.set(1, temp);
        }

        // Possibly offensive words are allowed only when nothing is being composed.
        boolean allowPossiblyOffensiveSuggestions = !wordComposer.isComposing();
        // The second flag is the negation of allowsToBeAutoCorrected, and the third carries the
        // threshold decision.
        return new SuggestedWords(suggestionsContainer, (allowsToBeAutoCorrected == false),
                shouldAutoCorrectMaybeText, false,
                false,
                allowPossiblyOffensiveSuggestions, yCoordinate);
    }

    /**
     * Unlike buildSuggestions, this path does not strip apostrophes, does not insert the typed
     * word and does no auto-correction. Its first-letter test uses isFirstCharUpperCase rather
     * than isAutoCapitalized.
     */
    private SuggestedWords buildNextWordSuggestions(WordComposer wordComposer,
            RichInputConnection inputConnection, EngineContext ngramContext,
                                                    ProximityInfo proximityInfo, int[] aKeyboard,
                                                    int yCoordinate) {
        KeyboardPrefs settings =
                (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        SuggestionResults nextSuggestions = querySuggestions(wordComposer,
                inputConnection, ngramContext, proximityInfo,
                new SessionId(settings.getInputMode(), aKeyboard), 0);

        ArrayList<WordInfo> suggestionsContainer = CollectionUtils.toArrayList(nextSuggestions);
        final int suggestionsCount = suggestionsContainer.size();
        final boolean isFirstCharCapitalized = wordComposer.isFirstCharUpperCase()
                || wordComposer.getInputStyle() == 5
                || wordComposer.getInputStyle() == 1;
        final boolean isAllUpperCase = wordComposer.isAllUpperCase()
                || wordComposer.getInputStyle() == 7
                || wordComposer.getInputStyle() == 3;

        if (isFirstCharCapitalized || isAllUpperCase) {
            for (int i = 0; i < suggestionsCount; i++) {
                final WordInfo word = suggestionsContainer.get(i);
                suggestionsContainer.set(i, SuggestionCapitalizer.capitalize(word, dictionary.getLocale(),
                        isAllUpperCase, isFirstCharCapitalized,
                        0));
            }
        }

        // A first result equal to the composer's suggested word moves down one place. For example,
        // ["go", "got", "gone"] with "go" suggested becomes ["got", "go", "gone"].
        if (suggestionsContainer.size() > 1
                && TextUtils.equals(suggestionsContainer.get(0).word,
                wordComposer.getSuggestedWord())) {
            suggestionsContainer.add(1, suggestionsContainer.remove(0));
        }

        WordInfo.removeDuplicates(suggestionsContainer);
        // Drop suggestions whose score is below the cut-off.
        for (int i = suggestionsContainer.size() - 1; i >= 0; --i) {
            // The loop runs from the end, so removing an entry never shifts an index that has not
            // been visited yet.
            if (suggestionsContainer.get(i).score < -2000000000) {
                suggestionsContainer.remove(i);
            }
        }
        return new SuggestedWords(suggestionsContainer, true,
                false, false, false, false, yCoordinate);
    }

    /**
     * Returns null, not an empty list, when kappi is disabled or the facade has no "kappi"
     * dictionary. A null result from the dictionary gives an empty SuggestedWords.
     */
    @Override
    public SuggestedWords getKappiSuggestions(String input, ProximityInfo proximityInfo, int[] aKeyboard,
                                              int yCoordinate) {
        SuggestedWords nextSuggestions = null;
        KappiDictionary dict = (KappiDictionary) dictionary.getDictionary("kappi");
        if (NavigationSettings.isKappiEnabled()
                && null != dict) {
            ArrayList<WordInfo> suggestion = CollectionUtils.newArrayList();
            ArrayList<WordInfo> kappiSuggestions = dict.getSuggestions(input, proximityInfo, aKeyboard, yCoordinate);
            if (null != kappiSuggestions) {
                suggestion.addAll(kappiSuggestions);
            }
            nextSuggestions = new SuggestedWords(suggestion, true, false, false,
                    false, false, 0);
        }
        return nextSuggestions;
    }

    /**
     * Returns null when navigation is disabled or no "navigation" dictionary is loaded; otherwise
     * the dictionary's results are wrapped like kappi results.
     */
    @Override
    public SuggestedWords getNavigationSuggestions(String input, boolean skipCurrentLocation, boolean skipHomeLocation,
                                                   ProximityInfo proximityInfo, int[] aKeyboard, int yCoordinate) {
        SuggestedWords nextSuggestions = null;
        NavigationDictionary dict = (NavigationDictionary) dictionary.getDictionary(
                "navigation");
        if (NavigationSettings.isNavigationEnabled() && null != dict) {
            ArrayList<WordInfo> suggestion = CollectionUtils.newArrayList();
            ArrayList<WordInfo> kappiSuggestions = dict.getSuggestions(input, skipHomeLocation, skipCurrentLocation, proximityInfo, aKeyboard, yCoordinate);
            if (null != kappiSuggestions) {
                suggestion.addAll(kappiSuggestions);
            }
            nextSuggestions = new SuggestedWords(suggestion
                    , true, false, false, false, false, 0);
        }
        return nextSuggestions;
    }

    protected abstract void learnUserWord(HistoryDictionary dictionary, String key, EngineContext ngramContext,
            String learningWord);

    protected abstract void learnHistoryWord(HistoryDictionary dictionary, String key, EngineContext ngramContext,
                                             String learningWord, boolean isValidWord);

    /**
     * Does nothing when the facade has no "user" dictionary.
     */
    @Override
    public void removeUserWord(String word) {
        DictionaryStore dictionaryStore =
                (DictionaryStore) dictionary.getDictionary("user");
        if (dictionaryStore != null) {
            dictionaryStore.removeWord(word);
        }
    }

    @Override
    public void updateSetting(String key, String value) {
        dictionary.updateSetting(key, value);
    }

    /**
     * Only the facade's locale changes here. RnnInputEngine overrides this to also schedule a
     * model load.
     */
    @Override
    public void onLocaleChanged(Locale locale) {
        dictionary.setLocale(locale);
    }

    @Override
    public void onLocaleChanged(Locale locale, LocaleChangeCallback callBack) {
        // No behavior for base engine.
    }

    /**
     * The dictionaries for the locale are loaded by then; the engine follows the locale.
     */
    @Override
    public void setLocale(Locale locale, EngineConfig config) {
        // Calls through the overridable one-argument form, so a subclass's locale handling runs
        // here too.
        onLocaleChanged(locale);
    }

    /**
     * Reloads the dictionary of the type, as a change of that setting does.
     */
    @Override
    public void onDictionaryUpdated(String dictType, String oldPath) {
        // The old path goes to the facade as the setting's value under the dictionary type as key.
        updateSetting(dictType, oldPath);
    }

    @Override
    public void onFeaturedDictionaryUpdated(String dictType) {
        // A null value goes to the facade, since a featured dictionary has no old path.
        updateSetting(dictType, null);
    }

    @Override
    public boolean isUserDictionaryEnabled() {
        DictionaryStore dictionaryStore =
                (DictionaryStore) dictionary.getDictionary("user");
        // False when no "user" dictionary exists, as well as when it exists but is disabled.
        return dictionaryStore != null && dictionaryStore.isEnabled();
    }

    /**
     * The context string's frequency in the facade decides everything. When it is zero or less
     * nothing is learned and false is returned. Otherwise context is passed on as the word to
     * learn, learningWord as the key, and true is returned.
     */
    @Override
    public boolean learnWordFromHistory(String learningWord, EngineContext ngramContext,
            String context) {
        boolean res = false;
        HistoryDictionary dictionary = (HistoryDictionary) this.dictionary.getDictionary("history");
        int count = this.dictionary.getWordFrequency(context);
        if (count > 0) {
            res = true;
            learnHistoryWord(dictionary, learningWord, ngramContext, context, count > 0);
        }
        return res;
    }

    @Override
    public void flush() {
        dictionary.flush();
    }

    @Override
    public void updateWord(String word) {
        dictionary.updateWord(word);
    }

    @Override
    public void learnWord(String learningWord, EngineContext ngramContext, String context) {
        // TextUtils.isEmpty covers both null and "", so neither triggers learning.
        if (!TextUtils.isEmpty(context)) {
            HistoryDictionary dictionary =
                    (HistoryDictionary) this.dictionary.getDictionary("history");
            learnUserWord(dictionary, learningWord, ngramContext, context);
        }
    }

    /**
     * Subclasses that hold resources extend this and call super first.
     */
    @Override
    public void close() {
        // Nothing to do by default.
    }

    @Override
    public String getDictionaryTag() {
        return dictionary.getTag();
    }

    @Override
    public boolean isValidWord(String s) {
        return dictionary.isValidWord(s);
    }

    @Override
    public final WordDictionary getWordDictionary() {
        return dictionaryFacade;
    }

    @Override
    public boolean hasWord(String s) {
        return dictionary.hasWord(s);
    }

    /**
     * UserHistoryInputEngine uses this check to choose an n-gram context read without spaces.
     */
    @Override
    public boolean isThaiLocale() {
        Locale locale = dictionary.getLocale();
        return "th".equalsIgnoreCase(locale.getLanguage());
    }
}
