package com.bralerix.inputmethod.keyboard.session;

import android.view.inputmethod.EditorInfo;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardUiListener;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.manager.StickerSuggestionManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the input logic in step with the editor: a new input view refreshes it, and cursor moves
 * made in the editor reach it (and the sticker suggestions).
 */
public class InputSessionCallback implements KeyboardUiListener {

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        InputLogic.getInstance().startInputView();
        // the strip and the entries follow the new editor
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_REFRESH));
    }

    @Override
    public void onSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                   int candidatesStart, int candidatesEnd) {
        InputLogic.getInstance().handleCursorMove(newSelStart, newSelEnd);
        // while typing in an app with sticker suggestions: a sticker for the typed tag, and the
        // text kept (message 1001) for one after it is sent, when the field is cleared
        StickerSuggestionManager stickers = StickerSuggestionManager.getInstance();
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        if (newSelStart > 0 && info != null && stickers.canShowSticker()) {
            stickers.suggestOnTyping(AppHelper.getContext(), InputLogic.getInstance().getTextBeforeCursor(),
                    info.packageName, stickers.new SuggestionCallback());
            stickers.requestDelayedSuggestion();
        }
    }
}
