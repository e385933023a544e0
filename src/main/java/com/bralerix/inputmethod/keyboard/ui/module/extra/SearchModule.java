/*
 * Every text change in the field goes through search, which trims the query and then either clears
 * the results or fills them from findEmoji. onShow routes key input into the field through an
 * override connection. onHide removes that override, then empties the field and the results, so
 * each opening starts blank. findEmoji scans fixed code point ranges in order with
 * Character.getName and stops adding once MAX_RESULTS matches are found.
 */
package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.search.KeyboardSearchSuggestionView;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.widget.SearchEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Emoji search above the keyboard: a search field, which the keys type into while it is open, and
 * the emoji whose Unicode names contain every word typed, refreshed on each change of the query.
 */
public class SearchModule extends BaseModule {
    /**
     * Once this many matches are found, every remaining loop ends at once and no further code
     * points are examined.
     */
    private static final int MAX_RESULTS = 60;
    /**
     * Inclusive start and end code points, scanned in this order, so results come out range by
     * range.
     */
    private static final int[][] EMOJI_RANGES = {{0x2600, 0x27BF}, {0x1F300, 0x1F64F}, {0x1F680, 0x1F6FF}, {0x1F900, 0x1F9FF}};

    private LinearLayout root;
    private SearchEditText searchField;
    private KeyboardSearchSuggestionView resultView;
    private String query = "";

    @Override
    public View onCreateView(ViewGroup container) {
        Context context = KeyboardHelper.getContext();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        searchField = new SearchEditText(context, null);
        searchField.setSingleLine(true);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        root.addView(searchField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        resultView = new KeyboardSearchSuggestionView(context);
        root.addView(resultView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                KeyboardSearchSuggestionView.computeHeight(context)));
        return root;
    }

    @Override
    public void onShow() {
        searchField.requestFocus();
        // the keys type into the search field until it closes
        InputLogic.getInstance().cancelComposing();
        InputLogic.getInstance().getConnection().setOverrideConnection(
                searchField.onCreateInputConnection(searchField.getEditInfo()));
    }

    @Override
    public void onHide() {
        // Composing is cancelled while the override is still in place; after that, the null
        // override hands input back to the app's connection.
        InputLogic.getInstance().cancelComposing();
        InputLogic.getInstance().getConnection().setOverrideConnection(null);
        // Clearing the text fires afterTextChanged, so search runs with an empty query, which
        // resets query and clears the results before resultView.clear below.
        searchField.setText("");
        resultView.clear();
    }

    public String getQuery() {
        return query;
    }

    void search(String text) {
        // A null text counts as empty. Trimming makes a query of only spaces clear the results
        // instead of matching.
        query = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(query)) {
            resultView.clear();
            return;
        }
        resultView.showEmojis(findEmoji(query));
    }

    /**
     * The emoji whose Unicode character name contains each word of the query, in code order.
     */
    public static List<EmojiKey> findEmoji(String query) {
        // For example, "red heart" becomes {"RED", "HEART"}, and a code point matches only if its
        // name contains both as substrings, so a word can also match inside a longer word. A
        // leading space would give an empty first word that every name contains; search trims
        // beforehand.
        String[] words = query.toUpperCase(Locale.ROOT).split("\\s+");
        List<EmojiKey> keys = new ArrayList<>();
        for (int[] range : EMOJI_RANGES) {
            for (int code = range[0]; code <= range[1] && keys.size() < MAX_RESULTS; code++) {
                // Unassigned code points have no name, so getName returns null and they are
                // skipped.
                String name = Character.getName(code);
                if (name != null && containsAll(name, words)) {
                    // toChars gives two chars (a surrogate pair) for code points above 0xFFFF, so
                    // the string can be longer than one char.
                    keys.add(new EmojiKey(code, new String(Character.toChars(code))));
                }
            }
        }
        return keys;
    }

    private static boolean containsAll(String name, String[] words) {
        for (String word : words) {
            if (!name.contains(word)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isViewShown() {
        return root != null && root.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }
}
