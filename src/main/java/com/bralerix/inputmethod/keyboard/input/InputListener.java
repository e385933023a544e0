/*
 * Declares the callbacks through which keyboard code reports input activity: session start with
 * the editor info and a style string, suggestions being shown, updated and picked, and sticker,
 * meme and news choices. It also covers committed text, key presses, selection moves, finish and
 * reset; only onKeyPress returns a value.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.bralerix.inputmethod.keyboard.StickerSuggestData;
import com.bralerix.meme.MemeItem;
import com.bralerix.model.app.NewsList;

public interface InputListener {

    void onStartInput(EditorInfo editorInfo, String style);

    void onSuggestionsShown(SuggestedWords suggestions);

    void onSuggestionsUpdated(SuggestedWords suggestions, boolean firstResultForNewInput);

    void onKeyboardStateChanged(StickerSuggestData display);

    void onMemeSelected(MemeItem content);

    void onNewsSelected(NewsList.News news);

    void onTextCommitted(String input);

    boolean onKeyPress(int keyCode);

    void onSelectionChanged(int oldSelStart, int newSelStart);

    void onFinish();

    void reset();

    void onSuggestionPicked(SuggestedWords suggestions);
}
