/*
 * Suggests places for an address field from a set fixed at construction: the home location, then
 * the current location (each unless the caller skips it), then the listed places in order. It
 * keeps each one whose lower-cased text starts with the lower-cased input and stops at three.
 * Scores fall with position, and the composed-data lookup returns null.
 */
package com.android.inputmethod.latin.navigation.places;

import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggest.SuggestedWords.WordInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.session.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The places of a locale ("navigation" dictionary type) for address fields: the user's home and
 * current location first, then the places whose name starts with the typed text, in list order.
 */
public class NavigationDictionary extends Dictionary {
    /** kind of a place completed from the typed prefix */
    private static final int KIND_COMPLETION = 1;
    /**
     * Caps the list and seeds the scores: the first match scores 3, the second 2, the third 1.
     * Home and current are added before the cap is checked, but they are at most two, so the list
     * never passes three.
     */
    private static final int MAX_SUGGESTIONS = 3;

    private final Locale locale;
    private final String homeLocation;
    private final String currentLocation;
    private final List<String> places = new ArrayList<>();

    public NavigationDictionary(Locale locale, String homeLocation, String currentLocation, List<String> places) {
        super("navigation");
        this.locale = locale;
        this.homeLocation = homeLocation;
        this.currentLocation = currentLocation;
        // The places are copied, so later changes to the caller's list do not reach the
        // suggestions; a null list throws here.
        this.places.addAll(places);
    }

    public ArrayList<WordInfo> getSuggestions(String input, boolean skipHomeLocation, boolean skipCurrentLocation,
                                              ProximityInfo proximityInfo, int[] aKeyboard, int yCoordinate) {
        final ArrayList<WordInfo> result = new ArrayList<>();
        // Null input becomes the empty prefix, which every non-empty place starts with, so an
        // empty field lists the first three candidates. Both sides are lower-cased with the
        // dictionary's locale, so "ber" matches "Berlin".
        final String prefix = input == null ? "" : input.toLowerCase(locale);
        if (!skipHomeLocation) {
            addIfMatches(result, homeLocation, prefix);
        }
        if (!skipCurrentLocation) {
            addIfMatches(result, currentLocation, prefix);
        }
        for (String place : places) {
            if (result.size() >= MAX_SUGGESTIONS) {
                break;
            }
            addIfMatches(result, place, prefix);
        }
        return result;
    }

    private void addIfMatches(ArrayList<WordInfo> result, String place, String prefix) {
        if (place != null && !place.isEmpty() && place.toLowerCase(locale).startsWith(prefix)) {
            // The score is taken before the add: with one match already held it is 3 - 1 = 2.
            result.add(new WordInfo(place, mDictType, MAX_SUGGESTIONS - result.size(), KIND_COMPLETION,
                    this, -1, 0));
        }
    }

    /**
     * Places come only through the typed-text search above.
     */
    @Override
    public ArrayList<SuggestedWord> getSuggestions(ComposedData composedData, NgramContext ngramContext,
            long proximityInfoHandle, SessionId sessionId, int sessionIndex, float languageWeight,
            float[] inOutLanguageWeight) {
        // Callers get null, not an empty list, and must check for it.
        return null;
    }
}
