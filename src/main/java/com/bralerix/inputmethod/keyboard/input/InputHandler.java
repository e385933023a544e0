package com.bralerix.inputmethod.keyboard.input;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.Engine;
import com.android.inputmethod.core.engine.EngineContext;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.GestureBuffer;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.SuggestedWord;
import com.android.inputmethod.latin.navigation.control.Navigator;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.input.stats.KeyStats;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.popbrief.NewsListener;
import com.bralerix.news.popbrief.PopBriefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The typing logic behind InputLogic. Word characters compose a word and bring the engine's
 * suggestions; space, punctuation and enter commit it (auto-corrected where the editor and the
 * settings allow) and the engine learns it; delete takes back a letter, or the char before the
 * cursor; a picked suggestion replaces the word and owes a space (PHANTOM). Every key then goes to
 * the keyboard state, which follows shift, the mode keys and the editor's caps mode.
 */
final class InputHandler {
    private static final int CODE_DELETE = -5;
    private static final int CODE_SHIFT_ENTER = -12;
    private static final int CODE_ACTION_NEXT = -8;
    private static final int CODE_ACTION_PREVIOUS = -9;

    KeyboardLayout keyboardLayout;
    /** set while our own edits move the cursor, so the move is not taken for the user's */
    boolean pendingRestart;
    final AutoCorrectState autoCorrectState = new AutoCorrectState();
    /** the word last committed from a suggestion, EMPTY when the user typed on since */
    SuggestedWord lastSuggestion = SuggestedWord.EMPTY;
    /** the text last committed */
    String lastOutput = "";
    boolean gestureInput;
    final Navigator navigator = new Navigator();
    final SuggestListener suggestListener = new SuggestListener() {
        @Override
        public void onTextUpdate(String text) {
            // "Add to dictionary" on the strip
            engine.updateWord(text);
            notifyUpdate();
        }

        @Override
        public void onCandidates(int index, SuggestedWords.SuggestedWord word) {
            pickSuggestion(index, word);
        }
    };

    /** a news brief found for the text typed goes to the listeners as the news picked */
    private final NewsListener newsListener = new NewsListener() {
        @Override
        public void onNewsLoaded(NewsList.News news) {
            for (InputListener listener : listeners) {
                listener.onNewsSelected(news);
            }
        }
    };

    private final InputLogic logic;
    private Engine engine;
    private final List<InputListener> listeners = new CopyOnWriteArrayList<>();
    private long lastSpaceTime;
    private KeyboardLayout proximityLayout;
    private ProximityInfo proximityInfo;
    private int[] keyCodes = new int[0];

    InputHandler(InputLogic logic, Engine engine) {
        this.logic = logic;
        this.engine = engine;
    }

    void setEngine(Engine engine) {
        this.engine = engine;
    }

    void setListener(InputListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(InputListener listener) {
        listeners.remove(listener);
    }

    void onMemeSelected(com.bralerix.meme.MemeItem meme) {
        for (InputListener listener : listeners) {
            listener.onMemeSelected(meme);
        }
    }

    void startEvent(InputEvent event) {
        gestureInput = event.type == InputEvent.Type.EVENT_GESTURE;
    }

    /**
     * Text (a key's label, a software string) is committed as it is, after the word.
     */
    void handleNoCodePoint(InputEvent event) {
        CharSequence text = event.getOutputText();
        if (text == null || text.length() == 0) {
            return;
        }
        commitComposing(false);
        logic.connection.commitText(text, 1);
        lastOutput = text.toString();
        logic.spaceState = SpaceState.NONE;
    }

    void handleCodePoint(InputEvent event) {
        final int code = event.codePoint;
        for (InputListener listener : listeners) {
            if (listener.onKeyPress(code)) {
                return;
            }
        }
        final KeyboardPrefs prefs = prefs();
        if (code == CODE_DELETE) {
            handleDelete();
        } else if (code == ' ') {
            handleSpace(prefs);
        } else if (code == '\n' || code == CODE_SHIFT_ENTER) {
            commitComposing(true);
            handleEnter(code);
        } else if (code == CODE_ACTION_NEXT || code == CODE_ACTION_PREVIOUS) {
            commitComposing(false);
            logic.connection.performEditorAction(code == CODE_ACTION_NEXT
                    ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_PREVIOUS);
        } else if (code > 0 && (prefs.isWordChar(code) || Character.isDigit(code))) {
            handleWordChar(event, prefs);
        } else if (code > 0) {
            handleSeparator(code, prefs);
        }
    }

    /**
     * The keyboard state follows every key: shift, mode keys, and the caps mode after the edit.
     */
    void finishEvent(InputEvent event) {
        KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
        if (keyboardState != null) {
            keyboardState.onInputEvent(event, null, logic.getInputTypeFlags());
        }
        if (PopBriefManager.getInstance().isPopBriefShowing()) {
            PopBriefManager.getInstance().fetchBrief(logic.getTextBeforeCursor(), newsListener);
        }
    }

    private void handleWordChar(InputEvent event, KeyboardPrefs prefs) {
        final RichInputConnection connection = logic.connection;
        if (!logic.composer.isComposing() && logic.spaceState == SpaceState.PHANTOM) {
            connection.commitText(" ", 1);
        }
        logic.spaceState = SpaceState.NONE;
        lastSuggestion = SuggestedWord.EMPTY;
        InputAttributes attributes = prefs.getKeyboardConfig();
        if (!attributes.isSettingsSuggestionStripOn) {
            // no suggestions in this editor: the char goes straight in
            connection.commitText(new String(Character.toChars(event.codePoint)), 1);
            return;
        }
        if (keyboardLayout != null) {
            logic.composer.addKey(event.codePoint, keyboardLayout);
        } else {
            logic.composer.addCodePoint(event.codePoint, event.x, event.y);
        }
        connection.setComposingText(logic.composer.getTypedWord(), 1);
        updateSuggestions(event.x, event.y);
    }

    private void handleSpace(KeyboardPrefs prefs) {
        final RichInputConnection connection = logic.connection;
        final long now = SystemClock.uptimeMillis();
        if (logic.composer.isComposing()) {
            commitComposing(true);
            connection.commitText(" ", 1);
            logic.spaceState = SpaceState.DOUBLE;
        } else if (logic.spaceState == SpaceState.DOUBLE && prefs.isDoubleSpacePeriod()
                && now - lastSpaceTime < prefs.getDoubleSpacePeriodTimeout()) {
            // a second space soon after a word's space ends the sentence
            connection.deleteSurroundingText2(1, 0);
            connection.commitText(". ", 1);
            logic.spaceState = SpaceState.SWAP_PUNCTUATION;
        } else {
            connection.commitText(" ", 1);
            logic.spaceState = logic.spaceState == SpaceState.PHANTOM && lastSuggestion != SuggestedWord.EMPTY
                    ? SpaceState.DOUBLE : SpaceState.NONE;
        }
        lastSpaceTime = now;
        lastOutput = " ";
        updateSuggestions(-1, -1);
    }

    private void handleSeparator(int code, KeyboardPrefs prefs) {
        final RichInputConnection connection = logic.connection;
        commitComposing(prefs.isWordSeparator(code));
        final SpaceState state = logic.spaceState;
        final String text = new String(Character.toChars(code));
        if ((state == SpaceState.DOUBLE || state == SpaceState.SWAP_PUNCTUATION)
                && prefs.isSymbolFollowedBySpace(code) && connection.getCodePointBeforeCursor() == ' ') {
            // "word ." becomes "word. "
            connection.deleteSpaceBeforeCursor();
            connection.commitText(text + " ", 1);
        } else {
            if (state == SpaceState.PHANTOM && prefs.isSymbolPrecededBySpace(code)) {
                connection.commitText(" ", 1);
            }
            connection.commitText(text, 1);
        }
        logic.spaceState = SpaceState.NONE;
        lastOutput = text;
        updateSuggestions(-1, -1);
    }

    private void handleEnter(int code) {
        EditorInfo info = logic.inputMethodService.getCurrentInputEditorInfo();
        int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (code == '\n' && info != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            logic.connection.performEditorAction(action);
        } else {
            logic.connection.commitText("\n", 1);
        }
        logic.spaceState = SpaceState.NONE;
        lastOutput = "\n";
        updateSuggestions(-1, -1);
    }

    private void handleDelete() {
        final RichInputConnection connection = logic.connection;
        logic.spaceState = SpaceState.NONE;
        lastSuggestion = SuggestedWord.EMPTY;
        autoCorrectState.reset();
        if (logic.composer.isComposing()) {
            logic.composer.deleteLast();
            connection.setComposingText(logic.composer.getTypedWord(), 1);
            if (!logic.composer.isComposing()) {
                logic.composer.reset();
            }
        } else {
            logic.sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        updateSuggestions(-1, -1);
    }

    /**
     * Commits the word being composed: the engine's auto-correction when asked and allowed, else
     * the word as typed. The engine learns what was committed.
     */
    private void commitComposing(boolean autoCorrect) {
        if (!logic.composer.isComposing()) {
            return;
        }
        final String typed = logic.composer.getTypedWord();
        final SuggestedWords suggestions = logic.suggestions;
        String word = typed;
        if (autoCorrect && prefs().isAutoCorrectionEnabled() && suggestions != null
                && suggestions.willAutoCorrect() && suggestions.getBestSuggestion() != null) {
            word = suggestions.getBestSuggestion().word;
        }
        commitWord(typed, word);
        if (!word.equals(typed)) {
            final int start = logic.lastCursorStart - typed.length();
            autoCorrectState.set(start, start + word.length());
        }
    }

    private void commitWord(String typed, String word) {
        final RichInputConnection connection = logic.connection;
        final EngineContext context = engine.createEngineContext(logic.composer, lastSuggestion, connection);
        connection.commitText(word, 1);
        lastSuggestion = new SuggestedWord(null, logic.composer.getInputPointers(), typed, word,
                typed, word, 0);
        logic.composer.reset();
        connection.pendingSuggestion = null;
        // the engines learn the word (third) after the previous word (first)
        engine.learnWord(context.previousWords, context, word);
        engine.learnWordFromHistory(context.previousWords, context, word);
        lastOutput = word;
    }

    private void pickSuggestion(int index, SuggestedWords.SuggestedWord word) {
        final String typed = logic.composer.getTypedWord();
        final SuggestedWords suggestions = logic.suggestions;
        KeyStats.recordSuggestionPick();
        logic.connection.beginBatchEdit();
        commitWord(typed, word.word);
        logic.connection.endBatchEdit();
        logic.spaceState = SpaceState.PHANTOM;
        for (InputListener listener : listeners) {
            listener.onSuggestionPicked(suggestions);
        }
        if (index == 0 && !engine.isValidWord(word.word)) {
            // the typed word the dictionary lacks: the strip offers to add it
            for (InputListener listener : listeners) {
                listener.onTextCommitted(word.word);
            }
            return;
        }
        updateSuggestions(-1, -1);
    }

    /**
     * Asks the engine for the composed word's suggestions (the next words when nothing is
     * composed and prediction is on) and hands them to the listeners.
     */
    private void updateSuggestions(int x, int y) {
        SuggestedWords suggestions = SuggestedWords.EMPTY;
        final KeyboardPrefs prefs = prefs();
        if (engine != null && prefs.getKeyboardConfig().isSettingsSuggestionStripOn
                && (logic.composer.isComposing() || prefs.isNextWordPrediction())) {
            final EngineContext context = engine.createEngineContext(logic.composer, lastSuggestion,
                    logic.connection);
            final ProximityInfo keys = getProximityInfo();
            suggestions = engine.suggest(logic.composer, logic.connection, context, keys, keyCodes, x, y);
        }
        logic.suggestions = suggestions;
        final String typed = logic.composer.getTypedWord();
        final SuggestedWords.SuggestedWord best = suggestions.getBestSuggestion();
        logic.connection.pendingSuggestion = logic.composer.isComposing() && best != null
                ? new SuggestedWord(null, logic.composer.getInputPointers(), typed, best.word, typed,
                best.word, best.score) : null;
        for (InputListener listener : listeners) {
            listener.onSuggestionsUpdated(suggestions, gestureInput);
        }
    }

    /** A new input starts: the listeners get the editor and the text before the cursor. */
    void startInput(EditorInfo info) {
        for (InputListener listener : listeners) {
            listener.onStartInput(info, logic.getTextBeforeCursor());
        }
    }

    void finishComposing() {
        logic.composer.reset();
        logic.connection.pendingSuggestion = null;
    }

    /**
     * The suggestions for the state after an edit that did not come from a key.
     */
    void refresh() {
        updateSuggestions(-1, -1);
    }

    String getCurrentWord() {
        return logic.connection.getComposingString();
    }

    /**
     * A gesture's points, after what phrase commits took of them, become the word the engine
     * suggests for; commitCount -1 is the gesture's last flush, which commits the best word.
     */
    void flushPending(GestureBuffer buffer, int commitCount) {
        gestureInput = true;
        logic.composer.reset();
        logic.composer.appendPointers(buffer);
        updateSuggestions(-1, -1);
        final SuggestedWords.SuggestedWord best = logic.suggestions.getBestSuggestion();
        if (commitCount < 0 && best != null) {
            commitWord(best.word, best.word);
            logic.spaceState = SpaceState.PHANTOM;
        }
    }

    /**
     * The cursor was moved by the user: what was composed stays as it is, and typing starts
     * afresh at the new position.
     */
    void onCursorMoved(int start) {
        logic.connection.startComposing(start, true);
        finishComposing();
        lastSuggestion = SuggestedWord.EMPTY;
        updateSuggestions(-1, -1);
    }

    /**
     * The composed word is done with as text (committed by the caller, or "" to drop it).
     */
    void handleComposedText(String text) {
        finishComposing();
        lastSuggestion = SuggestedWord.EMPTY;
        if (text.isEmpty()) {
            logic.connection.setComposingText("", 1);
        }
    }

    void notifyUpdate() {
        updateSuggestions(-1, -1);
    }

    void reset() {
        finishComposing();
        lastSuggestion = SuggestedWord.EMPTY;
        lastOutput = "";
        autoCorrectState.reset();
        for (InputListener listener : listeners) {
            listener.reset();
        }
    }

    /**
     * Replaces the composing word (typedWord) with text in the editor.
     */
    void setComposition(String text, String typedWord, int newCursorPosition) {
        logic.connection.setComposingText(text, newCursorPosition);
    }

    void setComposingText(String text) {
        logic.connection.setComposingText(text, 1);
    }

    /**
     * The input view starts or ends: nothing is composed (what the editor still shows as composed
     * stays as text), no space is owed, and the strip starts over.
     */
    void refreshView() {
        logic.connection.finishComposing();
        finishComposing();
        logic.spaceState = SpaceState.NONE;
        lastSuggestion = SuggestedWord.EMPTY;
        autoCorrectState.reset();
        logic.suggestions = SuggestedWords.EMPTY;
        for (InputListener listener : listeners) {
            listener.onSuggestionsUpdated(SuggestedWords.EMPTY, false);
        }
    }

    /**
     * Where the keys of the keyboard on screen are, for the engine's near misses.
     */
    private ProximityInfo getProximityInfo() {
        if (proximityInfo == null || proximityLayout != keyboardLayout) {
            final List<Key> keys = keyboardLayout == null ? new ArrayList<Key>()
                    : new ArrayList<>(keyboardLayout.getKeys());
            final int[] x = new int[keys.size()];
            final int[] y = new int[keys.size()];
            final int[] widths = new int[keys.size()];
            final int[] heights = new int[keys.size()];
            keyCodes = new int[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                final Key key = keys.get(i);
                keyCodes[i] = key.getCode();
                x[i] = key.getX();
                y[i] = key.getY();
                widths[i] = key.getWidth();
                heights[i] = key.getHeight();
            }
            proximityInfo = new ProximityInfo(keyCodes, x, y, widths, heights);
            proximityLayout = keyboardLayout;
        }
        return proximityInfo;
    }

    private static KeyboardPrefs prefs() {
        return (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
    }

    /**
     * Where the last auto-correction put its word, while the cursor stays right after it.
     */
    static final class AutoCorrectState {
        private int start = -1;
        private int end = -1;

        void set(int start, int end) {
            this.start = start;
            this.end = end;
        }

        void reset() {
            start = -1;
            end = -1;
        }

        boolean isValid() {
            return start >= 0;
        }

        boolean matches(int selStart, int selEnd) {
            return selStart == selEnd && (selStart == end || selStart == end + 1);
        }

        int getIndex() {
            return start;
        }
    }
}
