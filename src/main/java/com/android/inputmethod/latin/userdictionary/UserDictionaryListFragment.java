/*
 * Lists every word of the system user dictionary sorted by word, with its locale as a second line,
 * and releases the query's cursor when the fragment is destroyed.
 */
package com.android.inputmethod.latin.userdictionary;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.UserDictionary;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;

import com.qisiemoji.inputmethod.R;

/**
 * The words of the user dictionary, with the language each belongs to, in alphabetical order (for
 * systems without their own user-dictionary screen).
 */
public class UserDictionaryListFragment extends ListFragment {
    /**
     * The _ID column is included because a cursor adapter needs a column named _id, even though
     * only word and locale are shown.
     */
    private static final String[] COLUMNS = {UserDictionary.Words._ID, UserDictionary.Words.WORD,
            UserDictionary.Words.LOCALE};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.user_dict_settings_empty_text));
        final Cursor cursor = getActivity().getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                COLUMNS, null, null, UserDictionary.Words.WORD + " ASC");
        // Flags 0 registers no content observer, so later changes to the dictionary do not show
        // until the list is queried again.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
                new String[]{UserDictionary.Words.WORD, UserDictionary.Words.LOCALE},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    public void onDestroy() {
        final SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
        if (adapter != null) {
            // Swapping in a null cursor closes the old one, which the adapter has held since
            // construction.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }
}
