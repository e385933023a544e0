/*
 * Routes every editor change made by the keyboard through one shared singleton: key events, typed
 * or suggested text, cursor updates and locale or engine changes. Each entry point works on state
 * held here (the composer, space state, last known cursor range, current suggestions and commit
 * counter) and hands the word-level work to an InputHandler built around the same engine. init
 * must run before any other method, because the connection, composer, dictionary, engine and
 * handler stay null until then. Most editor writes are wrapped in beginBatchEdit/endBatchEdit so
 * the editor sees each action as one update.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.Dictionary;
import com.android.inputmethod.core.engine.Engine;
import com.android.inputmethod.core.engine.EngineConfig;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.GestureBuffer;
import com.android.inputmethod.latin.InputStatistics;
import com.android.inputmethod.latin.RegexReplacer;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.SuggestedWord;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.analysis.SuggestionReporter;
import com.android.inputmethod.latin.navigation.control.Navigator;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.input.stats.KeyStats;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.qisiemoji.inputmethod.AppConfig2;

import java.util.Locale;

public class InputLogic {
    /**
     * Created eagerly and never replaced; with the private constructor, every caller shares this
     * single object.
     */
    private static InputLogic instance = new InputLogic();
    InputMethodService inputMethodService;
    RichInputConnection connection;
    private InputHandler handler;
    WordComposer composer;
    SpaceState spaceState;
    private Dictionary dictionary;
    private Engine engine;
    SuggestedWords suggestions;
    private boolean pendingFlush;
    /**
     * -1 means no cursor position has been recorded yet; handleCursorMove, setLastCursor and
     * onCodeInput read or update this pair.
     */
    int lastCursorStart = -1;
    int lastCursorEnd = -1;
    /**
     * Starts at 1 and rises by one on each auto-commit in commitSuggestion and each flush in
     * commitPending. commitSuggestion compares it with the suggestions' auto-commit threshold, so
     * the number of auto-commits is bounded.
     */
    private int commitCount = 1;

    private InputLogic() {

    }

    public static InputLogic getInstance() {
        return instance;
    }

    /**
     * Returns the fully composed string for input
     */
    public synchronized String getCurrentText(EditorInfo attribute) {
        // Joins up to three pieces in editor order (before cursor, selection, after cursor) and
        // skips any piece that is empty.
        StringBuilder builder = new StringBuilder();

        // Select additional characters from before the cursor if they exist
        String beforeCursor = getTextBeforeCursor();
        if (!TextUtils.isEmpty(beforeCursor)) {
            builder.append(beforeCursor);
        }

        // Also select text left within selection area
        CharSequence selected = null;
        // With no EditorInfo the selection is always read; otherwise it is read only when the
        // field opened with a non-empty selection (initialSelStart differs from initialSelEnd).
        if (attribute == null || attribute.initialSelStart != attribute.initialSelEnd) {
            selected = connection.getSelectedText(0);
        }
        if (!TextUtils.isEmpty(selected)) {
            builder.append(selected);
        }

        // Select additional characters from after the cursor if they exist
        String afterCursor = getTextAfterCursor();
        if(!TextUtils.isEmpty(afterCursor)) {
            builder.append(afterCursor);
        }

        return builder.toString();
    }

    /**
     * Sends a specific key code to the application
     */
    public void sendKeyCode(int primaryCode) {
        // Both events share the same down time and differ only in action and event time, so the
        // app sees one complete press and release of the soft keyboard key.
        final long eventTime = SystemClock.uptimeMillis();
        connection.handleKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                primaryCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        connection.handleKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
                primaryCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    public void init(InputMethodService service) {
        inputMethodService = service;
        // The order matters: the engine is created from the dictionary, and the handler is created
        // last because it needs the engine.
        connection = new RichInputConnection(inputMethodService);
        composer = new WordComposer();
        dictionary = new Dictionary(inputMethodService);
        engine = EngineSelector.create(inputMethodService, dictionary);
        handler = new InputHandler(this, engine);
    }

    public void commitSuggestion(GestureBuffer buffer) {
        KeyboardPrefs prefs = (KeyboardPrefs)ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // Auto-commit happens only when the phrase-gesture preference is on, a best suggestion
        // exists, commitCount has not passed the threshold and the suggestion's own policy agrees.
        if (prefs.isPhraseGesture()) {
            SuggestedWords.SuggestedWord suggestion = suggestions.getBestSuggestion();
            if (suggestion != null) {
                if (suggestions.autoCommitThreshold >= commitCount &&
                        suggestion.policy.shouldAutoCommit(suggestion)) {

                    // Only the text before the first space is committed. For example, a best
                    // suggestion of "good morning" commits "good", and the space state becomes
                    // PHANTOM.
                    String[] parts = suggestion.word.split(" ", 2);
                    buffer.setLength(suggestion.length);
                    handler.finishComposing();

                    connection.commitText(parts[0], 0);
                    spaceState = SpaceState.PHANTOM;
                    // The handler is refreshed before the composer is resynced, so the composer
                    // picks up the handler's current word after the commit.
                    handler.refresh();
                    composer.setComposedText(handler.getCurrentWord());
                    commitCount++;
                }
            }
        }

        // pendingFlush is set only by onCodeInput, so this flush follows code input, and it passes
        // the current commitCount.
        if (pendingFlush) {
            handler.flushPending(buffer, commitCount);
        }
    }

    public void setKeyboard(KeyboardLayout keyboardLayout) {
        handler.keyboardLayout = keyboardLayout;
    }

    public void setSuggestionListener(InputListener listener) {
        handler.setListener(listener);
    }

    /**
     * Handles the input event
     */
    public void handleInputEvent(InputEvent event) {
        // The start time comes from elapsedRealtime, in milliseconds, and is handed to
        // InputStatistics together with whether the event carried a code point.
        long startNS = SystemClock.elapsedRealtime();
        handler.startEvent(event);
        // The batch covers only the handler's processing; startEvent and finishEvent run outside
        // it.
        connection.beginBatchEdit();
        if (event.hasNoCodePoint()) {
            handler.handleNoCodePoint(event);
        } else {
            handler.handleCodePoint(event);
        }
        connection.endBatchEdit();
        handler.finishEvent(event);
        InputStatistics.recordTiming(!event.hasNoCodePoint(), event.codePoint, startNS);
    }

    public void setLocale(Locale locale, EngineConfig config) {
        dictionary.load(locale, config);
        engine.setLocale(locale, config);
        // The replacer is loaded by the language code plus "_telex", for example "vi_telex" for a
        // Vietnamese locale.
        composer.setRegexReplacer(RegexReplacer.load(inputMethodService, locale.getLanguage() + "_telex"));
    }

    /**
     * Handles cursor movement.
     * @param start the new cursor start position.
     * @param end the new cursor end position.
     * @return true if the cursor update was handled, false if it was ignored.
     */
    public boolean handleCursorMove(int start, int end) {
        boolean intentional = true;
        // An update is treated as caused by the keyboard itself when the handler expects a restart
        // or the connection accepts the direction from lastCursorStart. The positions are then
        // stored and false is returned; every other update returns true.
        if (handler.pendingRestart || connection.isCursorDirectionValid(lastCursorStart, start)) {
            handler.pendingRestart = false;
            lastCursorStart = start;
            lastCursorEnd = end;
            intentional = false;
        } else {
            KeyStats.recordCursorMove();
            spaceState = SpaceState.NONE;

            // selMoved holds when either end changed or nothing is being composed; singleTap holds
            // when both the old and the new range are collapsed carets.
            final boolean selMoved = lastCursorStart != start || lastCursorEnd != end || !composer.isComposing();
            final boolean singleTap = lastCursorStart == lastCursorEnd && start == end;
            final int diff = start - lastCursorStart;
            // moveCursorBy is tried only for a caret-to-caret move. Example: a caret at 10 moves
            // to 8 while composing, so diff is -2; if the composer accepts -2, composing restarts
            // at 8 and the handler does not restart.
            if (selMoved && (!singleTap || !composer.moveCursorBy(diff))) {
                handler.onCursorMoved(start);
            } else {
                connection.startComposing(start, false);
            }

            // After a user move, any pending auto-correct undo state no longer applies, so it is
            // cleared before the new positions are stored.
            handler.autoCorrectState.reset();
            handler.pendingRestart = false;
            lastCursorStart = start;
            lastCursorEnd = end;
            handler.refresh();
        }

        return intentional;
    }

    public boolean isSpacelessLanguage(String locale) {
        // The check is a case-insensitive substring search in this comma-joined list. For example,
        // "zh_CN" becomes "zh_cn", which is found, so the method returns true.
        String spaceLessLanguageList =
                "vi,th,myz,lo_LA,my_MM,bn,zh_CN,zh_TW,hi_HINDI,hi_HINGLISH,mr,ne,brx,doi,ks,sa,sat"
                        .toLowerCase();
        locale = locale.toLowerCase();
        return spaceLessLanguageList.contains(locale);
    }

    public void reloadEngine() {
        // Does nothing before init, since the dictionary is created there.
        if (dictionary == null) {
            return;
        }
        if (engine != null) {
            engine.close();
        }
        // The new engine gets the dictionary's current locale and config again and is handed to
        // the handler, so the handler stops using the engine that was just closed.
        engine = EngineSelector.create(inputMethodService, dictionary);
        engine.setLocale(dictionary.getLocale(), dictionary.getConfig());
        handler.setEngine(engine);
    }

    /**
     * Updates the last cursor position.
     */
    public void setLastCursor(int start, int end) {
        lastCursorStart = start;
        lastCursorEnd = end;
    }

    public void commitPending(GestureBuffer buffer) {
        if (pendingFlush) {
            // Unlike commitSuggestion, this flush passes -1 instead of commitCount, then clears
            // pendingFlush and advances the counter.
            handler.flushPending(buffer, -1);
            pendingFlush = false;
            commitCount++;
        }
    }

    public void removeSuggestionListener(InputListener listener) {
        handler.removeListener(listener);
    }

    /**
     * A meme GIF was sent to the editor.
     */
    public void onMemeSelected(com.bralerix.meme.MemeItem meme) {
        handler.onMemeSelected(meme);
    }

    /**
     * Commit the typed text.
     */
    public void commitTyped(String word) {
        // setStartTime keeps the earliest time since the tracker's last reset, so only the first
        // input of a session sets it.
        EfficiencyTracker.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyTracker.getInstance().incrementTypeCount();

        // The committed text is the event's output text, not the raw argument.
        final InputEvent event = InputEvent.createSoftwareText(word, -4);
        word = event.getOutputText().toString();

        connection.beginBatchEdit();
        // A live composition is handed to the handler together with the word; otherwise the
        // composer and the last suggestion are cleared so that no stale word remains.
        if (composer.isComposing()) {
            SuggestionReporter.getInstance().reportSelectedSuggestions(false, composer, suggestions, 6);
            handler.handleComposedText(word);
        } else {
            composer.reset();
            handler.lastSuggestion = SuggestedWord.EMPTY;
        }

        // In PHANTOM space state the composition is finished before the new text is committed.
        if (spaceState == SpaceState.PHANTOM) {
            handler.finishComposing();
        }

        KeyStats.incrementSettingCount();
        // newCursorPosition 1 puts the cursor right after the committed text.
        connection.commitText(word, 1);

        connection.endBatchEdit();
        spaceState = SpaceState.NONE;

        handler.lastOutput = word;
        handler.notifyUpdate();
    }

    /**
     * Returns the handler, composer, space state and suggestions to their empty starting values.
     */
    public void resetState() {
        handler.reset();
        composer.reset();
        spaceState = SpaceState.NONE;
        suggestions = SuggestedWords.EMPTY;
    }

    /**
     * Unlike commitTyped, this writes directly without a batch and without touching the composer
     * or the space state.
     */
    public void commitText(String word) {
        EfficiencyTracker.getInstance().incrementTypeCount();
        KeyStats.incrementSettingCount();
        connection.commitText(word, 1);
    }

    public void cancelComposing() {
        if (composer.isComposing()) {
            connection.finishComposing();
        }
        composer.reset();
        handler.lastSuggestion = SuggestedWord.EMPTY;
    }

    public void close() {
        // Closes the engine before the dictionary it was built from.
        engine.close();
        dictionary.close();
    }

    public Engine getEngine() {
        return engine;
    }

    public void onCodeInput() {
        EfficiencyTracker.getInstance().setStartTime(System.currentTimeMillis());
        EfficiencyTracker.getInstance().incrementTypeCount();

        // Marks a flush as due for the next commitSuggestion or commitPending.
        pendingFlush = true;
        connection.beginBatchEdit();

        if (composer.isComposing()) {
            final int size = composer.size();
            // If the cursor moved inside the word, the composition is reset to the typed word
            // (only when the engine is ready) and the handler restarts at the last cursor start.
            // Otherwise a single-character word goes through handleComposedText and a longer word
            // through setComposingText.
            if (composer.isCursorMoved()) {
                if (EngineSelector.isEngineReady()) {
                    handler.setComposition("", composer.getTypedWord(), 1);
                }
                handler.onCursorMoved(lastCursorStart);
            } else {
                if (size <= 1) {
                    SuggestionReporter.getInstance().reportSelectedSuggestions(false, composer, suggestions, 5);
                    handler.handleComposedText("");
                } else {
                    SuggestionReporter.getInstance().reportComposerSuggestions(0, false, composer, suggestions, 5);
                    handler.setComposingText("");
                }
            }
            // Tells handleCursorMove to treat the next cursor update as caused by this edit rather
            // than by the user.
            handler.pendingRestart = true;
        }

        int codePoint = connection.getCodePointBeforeCursor();
        final KeyboardPrefs prefs = (KeyboardPrefs)ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // A letter, a digit or a symbol that the preferences say takes a following space sets
        // PHANTOM, so the next input can insert a space.
        if (Character.isLetterOrDigit(codePoint) || prefs.isSymbolFollowedBySpace(codePoint)) {
            spaceState = SpaceState.PHANTOM;
        }

        connection.endBatchEdit();
        // The composer is resynced after the batch ends, from the handler's current word.
        composer.setComposedText(handler.getCurrentWord());

        LogService service = (LogService) ServiceManager.getService(ServiceCreator.SERVICE_LOG);
        service.flush();
    }

    public void finishInputView() {
        handler.refreshView();
    }

    public void startInputView() {
        handler.refreshView();
        handler.startInput(inputMethodService.getCurrentInputEditorInfo());
    }

    public int getInputTypeFlags() {
        int flags = 0;
        KeyboardPrefs prefs = (KeyboardPrefs)ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        String code = SubtypeSwitcher.getInstance().getCurrentLocale().toString();
        // Caps flags are computed only when auto-cap is on, the locale does not start with "zh"
        // and spaceless handling is not active for it; in every other case, and when there is no
        // EditorInfo, the result is 0.
        if ((!AppConfig2.spacelessEnabled || !isSpacelessLanguage(code)) && !code.startsWith("zh") && prefs.isAutoCap()) {
            EditorInfo attr = inputMethodService.getCurrentInputEditorInfo();
            if (attr != null) {
                flags = connection.getCurrentCapsMode(attr.inputType, SpaceState.PHANTOM == spaceState);
            }
        }
        return flags;
    }

    public int getAutoCorrectIndex() {
        // The auto-correct index is reported only while its state is valid and was recorded for
        // exactly the current cursor range; otherwise the result is -1.
        return (handler.autoCorrectState.isValid() && handler.autoCorrectState.matches(lastCursorStart, lastCursorEnd)) ?
                handler.autoCorrectState.getIndex() : -1;
    }

    public synchronized String getTextBeforeCursor() {
        // Reads at most 1024 characters; a null result becomes "", so callers never get null.
        CharSequence cs = connection.getTextBeforeCursorCached(1024, 0);
        return cs == null ? "" : cs.toString();
    }

    public synchronized String getTextAfterCursor() {
        CharSequence cs = connection.getTextAfterCursorCache();
        return cs == null ? "" : cs.toString();
    }

    /**
     * Returns the fully composed string for input
     */
    public String getCurrentTextDefault() {
        return getCurrentText(null);
    }

    public boolean isGestureInput() {
        return handler.gestureInput;
    }

    public void refreshText() {
        connection.beginBatchEdit();
        connection.finishComposing();
        // The 1024 characters passed for each side match the 1024-character read in
        // getTextBeforeCursor. The handler then restarts at the last known cursor start.
        connection.deleteSurroundingText2(1024,
                1024);
        connection.endBatchEdit();
        handler.onCursorMoved(lastCursorStart);
    }

    public RichInputConnection getConnection() {
        return connection;
    }

    public SuggestListener getSuggestionStatus() {
        return handler.suggestListener;
    }

    public Navigator getNavigator() {
        return handler.navigator;
    }
}
