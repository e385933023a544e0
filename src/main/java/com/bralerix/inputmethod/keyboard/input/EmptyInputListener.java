/*
 * Implements InputListener with callbacks that do nothing: each one ignores its arguments and
 * onKeyPress always returns false. Code can hold this object in place of a real listener and call
 * any method without checking for null.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.bralerix.inputmethod.keyboard.StickerSuggestData;
import com.bralerix.meme.MemeItem;
import com.bralerix.model.app.NewsList;

public class EmptyInputListener implements InputListener {

    @Override
    public void onStartInput(EditorInfo editorInfo, String style) {
    }

    @Override
    public void onSuggestionsShown(SuggestedWords suggestions) {
    }

    @Override
    public void onSuggestionsUpdated(SuggestedWords suggestions, boolean revertingBatchSpan) {
    }

    @Override
    public void onKeyboardStateChanged(StickerSuggestData suggest) {
    }

    @Override
    public void onMemeSelected(MemeItem content) {
    }

    @Override
    public void onNewsSelected(NewsList.News news) {
    }

    @Override
    public void onTextCommitted(String input) {
    }

    @Override
    public boolean onKeyPress(int primaryCode) {
        // This returns false for every code, so no key press is ever reported as consumed here.
        return false;
    }

    @Override
    public void onSelectionChanged(int oldSelStart, int newSelStart) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void onSuggestionPicked(SuggestedWords suggestions) {
    }
}
