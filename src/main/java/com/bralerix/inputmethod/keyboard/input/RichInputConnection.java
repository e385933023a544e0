/*
 * Wraps the editor's InputConnection and keeps a local mirror of the text before the cursor, so
 * word, token and n-gram lookups can often skip asking the editor. The mirror is committedText
 * followed by composingText, and expectedCursor tracks where the cursor should be; while
 * expectedCursor is -1, cached reads go to the editor. startComposing, setSelectionAndRefresh and
 * setComposingRegion rebuild the mirror from the editor. commitText, setComposingText,
 * finishComposing, handleKeyEvent and deleteSurroundingText2 update the mirror alongside their
 * editor call. Most methods re-read the connection through getInputConnection, which prefers an
 * override connection over the service's current one.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.NgramContext;
import com.android.inputmethod.latin.utils.NgramContextUtils;
import com.android.inputmethod.latin.utils.TextRange;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.modularization.CoolFont;

import java.text.BreakIterator;
import java.util.regex.Pattern;

/**
 * An enhanced {@link InputConnection} that services the input logic.
 */
public final class RichInputConnection {
    /**
     * Splits on runs of whitespace; getNgramContextFromPrevWords passes its pattern text as the
     * separator argument.
     */
    public static final Pattern whitespacePattern = Pattern.compile("\\s+");
    /**
     * Matches a run of whitespace or a run of any one of ; . , ? ! / :
     */
    public static final Pattern separatorPattern = Pattern.compile("\\s+|;+|\\.+|,+|\\?+|!+|/+|:+");
    /**
     * Like separatorPattern but without whitespace and periods; getWordSeparatedByPunct splits on
     * it.
     */
    private static final Pattern punctuationPattern = Pattern.compile(";+|,+|\\?+|!+|/+|:+");
    /**
     * Holds the connection last fetched through getInputConnection. Many methods refresh it first,
     * but getSelectedText, commitCorrection, setComposingText, finishComposing, setComposingRegion
     * and handleKeyEvent use whatever value it already holds.
     */
    public InputConnection inputConnection;
    /**
     * When non-null, getInputConnection returns this instead of the service's current connection;
     * setOverrideConnection sets and clears it.
     */
    public InputConnection overrideConnection;
    private InputMethodService inputService;
    /**
     * Where the cursor is expected to be in the editor. It starts at -1, startComposing or
     * setSelectionAndRefresh set it, and commits, composing changes, keys and deletions then move
     * it.
     */
    private int expectedCursor = -1;
    /**
     * Mirror of the committed text before the cursor; its own monitor guards the mirror reads and
     * writes.
     */
    private StringBuffer committedText;
    /**
     * Mirror of the current composing text, which logically follows committedText.
     */
    private StringBuilder composingText;
    /**
     * Holds up to 1024 chars after the cursor, refreshed only when startComposing calls
     * updateTextAfterCursor.
     */
    private CharSequence textAfterCursor;
    /**
     * The suggestion that the input handler would commit for the word being composed; null when
     * nothing is composed. An emoji tapped meanwhile is committed rather than typed.
     */
    public com.android.inputmethod.latin.SuggestedWord pendingSuggestion;

    /**
     * The mirror starts empty and expectedCursor starts at -1, so cached reads go to the editor
     * until the mirror is rebuilt.
     */
    public RichInputConnection(InputMethodService inputService) {
        this.inputService = inputService;
        this.committedText = new StringBuffer();
        this.composingText = new StringBuilder();
        this.textAfterCursor = "";
    }

    /**
     * Splits text on whitespace and returns the wordsNum-th word from the end (1 is the last). It
     * returns null when there are fewer words, the word is empty, or its last char appears in
     * wordSeparators. Example: for "see you." with separators ".", wordsNum 1 picks "you.", which
     * ends in '.', so the result is null; wordsNum 2 gives "see".
     */
    public static String getWordFromEnd(CharSequence text, String wordSeparators, int wordsNum) {
        String result = null;

        if (text != null) {
            String[] words = RichInputConnection.whitespacePattern.split(text);

            if (words.length >= wordsNum) {
                result = words[words.length - wordsNum];
                int size = result.length();

                if (size == 0 || wordSeparators.contains(String.valueOf(result.charAt(size - 1)))) {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Returns the lowercased part after the last match of pattern, or "" for null or empty input.
     * Text made only of matches splits into no parts and yields "". Example: "ok, Hi" with the
     * punctuation pattern splits into ["ok", " Hi"] and returns " hi".
     */
    private String splitLastToken(Pattern pattern, CharSequence beforeText) {
        String result;

        if (TextUtils.isEmpty(beforeText) || pattern == null) return "";

        String[] regEx = pattern.split(beforeText);

        if (org.apache.commons.lang3.ArrayUtils.isEmpty(regEx)) {
            result = "";
        } else {
            result = regEx[regEx.length - 1].toLowerCase();

            if (TextUtils.isEmpty(result) && regEx.length > 1) {
                result = regEx[regEx.length - 2];
            }
        }

        return result;
    }

    /**
     * True for chars in the CJK ideograph blocks and in the CJK, general and half/full-width
     * punctuation blocks. The word lookups stop scanning at such chars.
     */
    private static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

        // CJK unified
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Uses indexOf, so separators is read as a set of characters, never as a regex.
     */
    private boolean containsCodePoint(int codePoint, String separators) {
        return separators.indexOf(codePoint) != -1;
    }

    /**
     * Every change to committedText locks committedText's own monitor, the same one the readers
     * lock.
     */
    private void appendCommitted(CharSequence toAppend) {
        synchronized (committedText) {
            committedText.append(toAppend);
        }
    }

    // Returns the last word of the text.
    private CharSequence getWordAt(CharSequence text) {
        BreakIterator breakIterator = BreakIterator.getWordInstance();
        breakIterator.setText(text.toString());
        int firstIndex = breakIterator.first();
        int secondIndex = breakIterator.next();
        int thirdIndex;

        // The loop moves the pair of boundaries forward until next() returns DONE, leaving
        // firstIndex..secondIndex on the final segment. Example: "good day" has boundaries 0, 4,
        // 5, 8, so the result is 5..8, "day".
        do {
            thirdIndex = breakIterator.next();
            if (thirdIndex == BreakIterator.DONE) {
                break;
            }

            firstIndex = secondIndex;
            secondIndex = thirdIndex;
        } while (true);

        return text.subSequence(firstIndex, secondIndex);
    }

    private void truncateCommitted(int length) {
        synchronized (committedText) {
            committedText.setLength(length);
        }
    }

    private void deleteCommittedRange(int first, int last) {
        synchronized (committedText) {
            committedText.delete(first, last);
        }
    }

    private void updateTextAfterCursor() {
        inputConnection = getInputConnection();
        if (inputConnection != null) {
            textAfterCursor = inputConnection.getTextAfterCursor(1024, 0);
        } else {
            textAfterCursor = "";
        }
    }

    /**
     * Reads up to 1024 chars on each side with flag 1, and keeps only the non-CJK run that touches
     * the cursor on each side. It then finds the BreakIterator segment that holds the cursor. The
     * result is null with no connection or when either read returns null.
     */
    private TextRange getWordAroundCursor() {
        TextRange w = null;

        inputConnection = getInputConnection();
        if (inputConnection != null) {
            CharSequence charsBeforeWord = inputConnection.getTextBeforeCursor(1024, 1);
            CharSequence charsAfterWord = inputConnection.getTextAfterCursor(1024, 1);
            if (charsBeforeWord != null && charsAfterWord != null) {
                int start, end;
                for (start = charsBeforeWord.length() - 1; start >= 0; start--) {
                    if (isCjkChar(charsBeforeWord.charAt(start))) {
                        break;
                    }
                }
                CharSequence wordBeforeWord = charsBeforeWord.subSequence(start + 1, charsBeforeWord.length());

                for (end = 0; end < charsAfterWord.length(); end++) {
                    if (isCjkChar(charsAfterWord.charAt(end))) {
                        break;
                    }
                }
                CharSequence wordAfterWord = charsAfterWord.subSequence(0, end);
                int mCursorPos = wordBeforeWord.length();
                String newNoun = wordBeforeWord.toString() + wordAfterWord.toString();
                // getWordBoundary
                BreakIterator breakIterator = BreakIterator.getWordInstance();
                breakIterator.setText(newNoun);
                start = breakIterator.first();
                end = breakIterator.next();
                while (end != BreakIterator.DONE) {
                    // The first segment with start <= cursor <= end wins, so a cursor between two
                    // words picks the earlier one. Example: "ab cd" with the cursor at 2 has
                    // boundaries 0, 2, 3, 5 and yields 0..2.
                    if (mCursorPos >= start && mCursorPos <= end) {
                        break;
                    }
                    start = end;
                    end = breakIterator.next();
                }


                // start and end index into the joined text, and the last argument is the cursor
                // offset within it.
                w = new TextRange(TextUtils.concat(wordBeforeWord, wordAfterWord),
                        start, end, wordBeforeWord.length());
            }
        }

        return w;

    }

    /**
     * Get the current input connection.
     *
     * @return the current input connection.
     */
    public InputConnection getInputConnection() {
        // Locks the instance, the same lock setOverrideConnection takes, so the override can't
        // change between the null check and the return.
        synchronized (RichInputConnection.this) {
            if (overrideConnection != null) {
                return overrideConnection;
            }
            return inputService.getCurrentInputConnection();
        }
    }

    /**
     * Get the token at cursor.
     * @return cursor token
     */
    public TextRange getTokenAtCursor(String regEx, boolean hasBoundary, int num) {
        // With hasBoundary set, the BreakIterator lookup is used and regEx and num are ignored.
        // Otherwise regEx is a set of separator chars and num is how many extra words before the
        // cursor's word to include.
        if (hasBoundary) {
            return getWordAroundCursor();
        }
        return getTokenBySeparator(regEx, num);
    }

    /**
     * With split set and text holding more than one BreakIterator segment, everything before the
     * last segment is committed and the last segment is composed with offset 1; the method then
     * returns true. Otherwise the whole text is composed with newCursorPosition and the result is
     * false. Example: "hello wor" commits "hello " and composes "wor".
     */
    public Boolean commitWithSplit(CharSequence text, int newCursorPosition, boolean split) {
        if (split) {
            String inputText = text.toString();

            BreakIterator breakIterator = BreakIterator.getWordInstance();
            breakIterator.setText(inputText);
            int firstIndex = breakIterator.first();
            int secondIndex = breakIterator.next();
            int thirdIndex;

            do {
                thirdIndex = breakIterator.next();
                if (thirdIndex == BreakIterator.DONE) {
                    break;
                }

                firstIndex = secondIndex;
                secondIndex = thirdIndex;
            } while (true);

            if (firstIndex > 0) {
                commitText(inputText.substring(0, firstIndex), 1);
                setComposingText(inputText.substring(firstIndex, secondIndex), 1);
                return true;
            }
        }

        setComposingText(text, newCursorPosition);
        return false;
    }

    /**
     * Calls InputConnection.getSelectedText.
     *
     * @param flags flags
     * @return selected text
     */
    public CharSequence getSelectedText(int flags) {
        // Reads through the stored field without refreshing it, so it returns null until another
        // call has set the field.
        return inputConnection == null ? null : inputConnection.getSelectedText(flags);
    }

    /**
     * Get the text before cursor.
     * @param n length
     * @param flags flags
     * @return text before cursor
     */
    public CharSequence getTextBeforeCursorCached(int n, int flags) {
        // Served from the mirror when it holds at least n chars or at least expectedCursor chars.
        // While expectedCursor is -1 the editor is read instead. Example: committed "hello " and
        // composing "wor" with n 4 gives " wor". The result is a new builder, not the mirror.
        CharSequence result;

        synchronized (committedText) {
            if (expectedCursor != -1 && (committedText.length() + composingText.length() >= n
                    || committedText.length() + composingText.length() >= expectedCursor)) {
                StringBuilder builder = new StringBuilder(committedText);
                result = builder;
                builder.append(composingText.toString());
                if (builder.length() > n) {
                    builder.delete(0, builder.length() - n);
                }
                return result;
            }
        }

        inputConnection = getInputConnection();
        // The editor is read when the mirror is invalid or too short; with no connection the
        // result is "", while the editor's own read may be null.
        result = inputConnection != null ? inputConnection.getTextBeforeCursor(n, flags) : "";

        return result;
    }

    /**
     * Get the current token at cursor.
     * @param wordSeparators word separators
     * @return token
     */
    public CharSequence getCurrentToken(String wordSeparators) {
        // Returns the token around the cursor bounded by chars of wordSeparators, with no extra
        // words before it, or null when the lookup fails.
        TextRange currentToken = getTokenBySeparator(wordSeparators, 0);

        return currentToken == null ? null : currentToken.text;
    }

    /**
     * Get the current word before cursor.
     *
     * @param allowSkip allow skip
     * @return word before cursor
     */
    public CharSequence getWordBeforeCursor(boolean allowSkip) {
        KeyboardPrefs settings = (KeyboardPrefs) ServiceManager
                .getService(ServiceCreator.SERVICE_SETTING);
        CharSequence charSequence = null;
        // Only look for a word when the cursor is followed by nothing or by a word separator.
        CharSequence textCursor = getTextAfterCursor(1, 0);
        if (TextUtils.isEmpty(textCursor) || settings.isWordSeparator(textCursor.charAt(0))) {
            charSequence = getCurrentToken(settings.getWordSeparators());
            // Leading apostrophes are stripped, so "'tis" becomes "tis".
            while (!TextUtils.isEmpty(charSequence) && '\'' == charSequence.charAt(0)) {
                charSequence = charSequence.subSequence(1, charSequence.length());
            }
            if (TextUtils.isEmpty(charSequence)) {
                charSequence = null;
            } else {
                // The token is rejected when its last code point is undefined or a separator, or
                // when its first char is not a letter.
                int codePoint = Character.codePointBefore(charSequence, charSequence.length());
                if (!Character.isDefined(codePoint)) {
                    charSequence = null;
                } else if (settings.isWordSeparator(codePoint)) {
                    charSequence = null;
                } else {
                    char c = charSequence.charAt(0);
                    if (charSequence.length() == 1 && !Character.isLetter(c)) {
                        charSequence = null;
                    } else if (!Character.isLetter(c)) {
                        charSequence = null;
                    } else if (allowSkip) {
                        // With allowSkip set, only the last BreakIterator segment of the token is
                        // kept.
                        charSequence = getWordAt(charSequence);
                    }
                }
            }
        }
        return charSequence;
    }

    /**
     * Look for the first word to predict.
     */
    public String getPrecedingWord(String whiteSpaceRegex, int numPrevWords) {
        // Returns "" with no connection. Otherwise it takes the numPrevWords-th whitespace-split
        // word from the end of up to 97 chars before the cursor, or null per getWordFromEnd.
        // whiteSpaceRegex acts there as a set of separator chars.
        inputConnection = getInputConnection();
        if (inputConnection == null) {
            return "";
        }
        CharSequence prev = getTextBeforeCursorCached(97, 0);

        return getWordFromEnd(prev, whiteSpaceRegex, numPrevWords);
    }

    public void handleKeyEvent(KeyEvent key) {
        /**
         * The points which should be counted to cursor were following:
         *  +KEYCODE_SPACE/KEYCODE_ENTER/letter keys
         *  +KEYCODE_DEL
         *  +cursor move keys
         */
        if (KeyEvent.ACTION_DOWN == key.getAction()) {
            // The mirror changes only on ACTION_DOWN, so a down/up pair counts once; both events
            // still reach the editor.
            switch (key.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    appendCommitted("\n");
                    expectedCursor++;
                    break;
                case KeyEvent.KEYCODE_UNKNOWN:
                    // KEYCODE_UNKNOWN carries its text in getCharacters, and that text's char
                    // length moves expectedCursor.
                    if (key.getCharacters() != null) {
                        appendCommitted(key.getCharacters());
                        expectedCursor += key.getCharacters().length();
                    }
                    break;
                case KeyEvent.KEYCODE_DEL:
                    // Delete removes the last composing char if there is one, else the last
                    // committed char. expectedCursor drops by one only while it is positive.
                    if (composingText.length() == 0) {
                        synchronized (committedText) {
                            if (committedText.length() > 0) {
                                deleteCommittedRange(committedText.length() - 1, committedText.length());
                            }
                        }
                    } else {
                        composingText.delete(composingText.length() - 1, composingText.length());
                    }
                    if (expectedCursor > 0) {
                        expectedCursor--;
                    }
                    break;
                // Arrow keys move only expectedCursor and leave the mirror text unchanged.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    expectedCursor--;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    expectedCursor++;
                    break;
                default:
                    // Any other key appends its Unicode char as one code point; a supplementary
                    // char adds 2, since length counts UTF-16 units.
                    String newText = new String(new int[]{key.getUnicodeChar()}, 0, 1);
                    appendCommitted(newText);
                    expectedCursor = (expectedCursor + newText.length());
                    break;
            }
        }

        // Sends the event through the stored field without refreshing it.
        if (inputConnection != null) {
            inputConnection.sendKeyEvent(key);
        }
    }

    /**
     * Call InputConnection.commitCorrection.
     *
     * @param correctionText correction
     */
    public void commitCorrection(CorrectionInfo correctionText) {
        if (inputConnection != null) {
            inputConnection.commitCorrection(correctionText);
        }
    }

    /**
     * Set override connection.
     *
     * @param connection connection
     */
    public void setOverrideConnection(InputConnection connection) {
        // A non-null connection is installed only when no override is present; any other call,
        // including a second non-null one, clears the override. inputConnection is then refreshed
        // to whichever connection now applies.
        synchronized (RichInputConnection.this) {
            if (overrideConnection == null && connection != null) {
                overrideConnection = connection;
            } else {
                overrideConnection = null;
            }
            inputConnection = getInputConnection();
        }
    }

    /**
     * Call InputConnection.commitText.
     *
     * @param text  text
     * @param cursorOffset offset
     */
    public void commitText(CharSequence text, int cursorOffset) {
        // Convert the text to the selected cool font style
        if (CoolFont.isSupport() && CoolFont.isUseCoolFont()
                && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
            String stringChar = text.toString();
            stringChar = CoolFont.getInstance().getCoolFontString(stringChar);
            text = stringChar;
        }
        // The committed text replaces the composing text in the mirror, so expectedCursor grows by
        // the new length minus the old composing length. Example: with "wor" composing, committing
        // "world " adds 3.
        appendCommitted(text);
        expectedCursor += text.length() - composingText.length();
        composingText.setLength(0);
        inputConnection = getInputConnection();
        // With an override, the text goes to it and the keyboard is not refreshed. Otherwise it
        // goes to the editor, and the board-input module, if present, refreshes its keyboard.
        if (overrideConnection != null) {
            inputConnection.commitText(text, cursorOffset);
        } else {
            if (inputConnection != null) {
                inputConnection.commitText(text, cursorOffset);
            }
            KeyboardModule input = (KeyboardModule) KeyboardHelper
                    .getModule(ModuleCreator.BOARD_INPUT);
            if (input != null) {
                input.refreshKeyboard();
            }
        }
    }

    /**
     * Start composing.
     *
     * @param singleWord expected cursor position
     * @param composingAllText true to finish the current composing text
     * @return true if success
     */
    public boolean startComposing(int singleWord, boolean composingAllText) {
        // Rebuilds the mirror: committedText becomes up to 1024 chars before the cursor, composing
        // is cleared, and expectedCursor takes singleWord. If the editor can't be read,
        // expectedCursor becomes -1 so later cached reads go to the editor, and the method returns
        // false.
        inputConnection = getInputConnection();
        CharSequence allBeforeText = null;
        if (inputConnection != null) {
            allBeforeText = inputConnection.getTextBeforeCursor(1024, 0);
        }
        if (allBeforeText == null) {
            expectedCursor = -1;
            return false;
        }
        expectedCursor = singleWord;
        composingText.setLength(0);
        truncateCommitted(0);
        appendCommitted(allBeforeText);

        if (composingAllText) {
            // With composingAllText set, the editor's composing region is finished too, matching
            // the emptied composingText.
            inputConnection.finishComposingText();
        }

        updateTextAfterCursor();
        return true;
    }


    /**
     * Determine if it is same as before cursor.
     * @param text text to check
     * @return true if it is same
     */
    public boolean matchesTextBeforeCursor(CharSequence text) {
        // Compares against exactly text.length() chars before the cursor, from the mirror or the
        // editor; a null read never equals non-null text.
        return TextUtils.equals(text, getTextBeforeCursorCached(text.length(), 0));
    }

    /**
     * Get the current caps mode.
     * @param inputType input type
     * @param wordBoundary word boundary
     * @return caps mode
     */
    public int getCurrentCapsMode(final int inputType, final boolean wordBoundary) {
        inputConnection = getInputConnection();
        int res;

        // Returns 0 with no connection. While composing, the result comes only from inputType's
        // character flag, plus its word flag at a word boundary, without reading text. Otherwise
        // TextUtils.getCapsMode inspects the committed mirror.
        if (inputConnection == null) {
            res = 0;
        } else if (!TextUtils.isEmpty(this.composingText)) {
            if (wordBoundary) {
                res = inputType & (TextUtils.CAP_MODE_CHARACTERS | TextUtils.CAP_MODE_WORDS);
            } else {
                res = inputType & TextUtils.CAP_MODE_CHARACTERS;
            }
        } else {
            synchronized (committedText) {
                // a space owed after the text (wordBoundary) counts as typed
                final CharSequence text = wordBoundary ? committedText + " " : committedText;
                res = TextUtils.getCapsMode(text, text.length(), inputType);
            }
        }

        return res;
    }

    /**
     * Bypasses both the override and the stored field.
     */
    public InputConnection getRawInputConnection() {
        return inputService.getCurrentInputConnection();
    }

    /**
     * Get the n-gram context from the text before the cursor.
     */
    public NgramContext getNgramContext(final String whiteSpaceRegex, int numPrevWords) {
        inputConnection = getInputConnection();


        // Returns NgramContext.EMPTY without a connection; otherwise the context is built from up
        // to 40 chars before the cursor.
        if (!isConnected()) {
            return NgramContext.EMPTY;
        }
        return NgramContextUtils.getNgramContext(
                getTextBeforeCursorCached(40, 0), whiteSpaceRegex, numPrevWords);
    }

    /**
     * Up to numPrevWords words before the word at the cursor; the word being composed (nthWord 2)
     * is never part of it.
     */
    public NgramContext getNgramContextFromPrevWords(int numPrevWords, int nthWord) {
        return getNgramContext(whitespacePattern.pattern(), numPrevWords);
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        inputConnection = getInputConnection();
        // Always reads the editor, never the textAfterCursor cache, and returns "" without a
        // connection.
        return inputConnection != null ? inputConnection.getTextAfterCursor(n, flags) : "";
    }

    public void performEditorAction(int actionId) {
        inputConnection = getInputConnection();
        if (inputConnection != null) {
            inputConnection.performEditorAction(actionId);
        }
    }

    public void setComposingText(CharSequence text, int cursorOffset) {
        // Replaces the composing mirror and moves expectedCursor by the length difference, so
        // going from "wo" to "wor" adds 1. The editor call uses the stored field without
        // refreshing it.
        expectedCursor = expectedCursor + text.length() - composingText.length();
        composingText.setLength(0);
        composingText.append(text);
        if (inputConnection != null) {
            inputConnection.setComposingText(text, cursorOffset);
        }
    }

    /**
     * Get token by separators.
     * @param regExpr regex expression
     * @param numberBefore number before
     * @return token
     */
    public TextRange getTokenBySeparator(String regExpr, int numberBefore) {
        TextRange w = null;
        inputConnection = getInputConnection();
        if (inputConnection != null && regExpr != null) {
            CharSequence charsBeforeWord = inputConnection.getTextBeforeCursor(1024, 1);
            CharSequence charsAfterWord = inputConnection.getTextAfterCursor(1024, 1);

            if (charsBeforeWord == null || charsAfterWord == null) {
                return w;
            }

            int start, end;
            // As in getWordAroundCursor, only the non-CJK run touching the cursor is scanned on
            // each side.
            for (start = charsBeforeWord.length() - 1; start >= 0; start--) {
                if (isCjkChar(charsBeforeWord.charAt(start))) {
                    break;
                }
            }
            CharSequence wordBeforeWord = charsBeforeWord.subSequence(start + 1, charsBeforeWord.length());

            for (end = 0; end < charsAfterWord.length(); end++) {
                if (isCjkChar(charsAfterWord.charAt(end))) {
                    break;
                }
            }
            CharSequence wordAfterWord = charsAfterWord.subSequence(0, end);
            // Walk back alternately over words and separators until enough words are passed
            boolean isInsideMatch = true;
            // Example: before "hi there wo", after "rld now", separators " ". With numberBefore 0,
            // startIndex walks back to 9; with 1 it walks back to 3, taking "there" too. At index
            // 0 the loop keeps alternating until numberBefore drops below zero.
            int startIndex = wordBeforeWord.length();
            while (true) {
                if (startIndex > 0) {
                    int codePoint = Character.codePointBefore(wordBeforeWord, startIndex);
                    if (isInsideMatch != containsCodePoint(codePoint, regExpr)) {
                        startIndex--;
                        if (Character.isSupplementaryCodePoint(codePoint)) {
                            startIndex--;
                        }
                        continue;
                    }
                }
                if (isInsideMatch) {
                    numberBefore--;
                    if (numberBefore < 0) {
                        break;
                    }
                }
                isInsideMatch = !isInsideMatch;
            }
            int endIndex = -1;
            // Scans forward over non-separator code points after the cursor and stops at the first
            // separator or the end. In the example above it stops at 3, giving the range 9..14,
            // "world".
            while (true) {
                endIndex++;
                if (endIndex < wordAfterWord.length()) {
                    int codePoint = Character.codePointAt(wordAfterWord, endIndex);
                    if (!containsCodePoint(codePoint, regExpr)) {
                        if (Character.isSupplementaryCodePoint(codePoint)) {
                            endIndex++;
                        }
                        continue;
                    }
                }
                break;
            }
            w = new TextRange(TextUtils.concat(wordBeforeWord, wordAfterWord),
                    startIndex, endIndex + wordBeforeWord.length(), wordBeforeWord.length());
        }

        return w;
    }

    /**
     * Batch calls go straight to the current connection and leave the mirror unchanged.
     */
    public void beginBatchEdit() {
        inputConnection = getInputConnection();
        if (inputConnection != null) {
            inputConnection.beginBatchEdit();
        }
    }

    /**
     * Deletes in the editor and compares the length of up to 1024 chars before the cursor before
     * and after. If the length is unchanged, the mirror is left alone. Otherwise only before is
     * applied to the mirror, first from composing text and then from committed text; after never
     * touches it. Example: composing "ab", committed "xy ", before 3 leaves committed "xy".
     */
    public void deleteSurroundingText2(int before, int after) {
        if (getInputConnection() != null) {
            CharSequence text = getInputConnection().getTextBeforeCursor(1024, 0);
            int i = text != null ? text.length() : 0;
            getInputConnection().deleteSurroundingText(before, after);
            text = getInputConnection().getTextBeforeCursor(1024, 0);
            if (i == (text != null ? text.length() : 0)) {
                // Nothing was deleted
                return;
            }
        }

        int newLength = composingText.length() - before;
        if (newLength >= 0) {
            composingText.setLength(newLength);
        } else {
            composingText.setLength(0);
            synchronized (committedText) {
                newLength = Math.max(newLength + committedText.length(), 0);
                committedText.setLength(newLength);
            }
        }

        // expectedCursor drops by before, floored at 0.
        if (expectedCursor > before) {
            expectedCursor -= before;
        } else {
            expectedCursor = 0;
        }
    }

    public void endBatchEdit() {
        inputConnection = getInputConnection();
        if (inputConnection != null) {
            inputConnection.endBatchEdit();
        }
    }

    /**
     * Re-splits the text before the cursor so that its last end-start chars become composingText
     * and the rest becomes committedText; expectedCursor is unchanged. Example: "say hello" with
     * start 4 and end 9 gives committed "say " and composing "hello".
     */
    public void setComposingRegion(int start, int end) {
        CharSequence cs = getTextBeforeCursorCached(1024 + (end - start), 0);
        composingText.setLength(0);
        truncateCommitted(0);
        if (!TextUtils.isEmpty(cs)) {
            int composingIndex = Math.max(cs.length() - (end - start), 0);
            composingText.append(cs.subSequence(composingIndex, cs.length()));
            appendCommitted(cs.subSequence(0, composingIndex));
        }

        if (inputConnection != null) {
            inputConnection.setComposingRegion(start, end);
        }
    }

    public void finishComposing() {
        // The composing text moves into committedText; expectedCursor stays as is because the
        // cursor doesn't move.
        appendCommitted(composingText);
        composingText.setLength(0);
        if (inputConnection != null) {
            inputConnection.finishComposingText();
        }
    }

    public void setSelectionAndRefresh(int oldSelStart, int newSelStart) {
        if (inputConnection != null) {
            inputConnection.setSelection(oldSelStart, newSelStart);
        }
        // The mirror is cleared before the cached read, so that read goes to the editor unless
        // expectedCursor is 0, in which case the empty mirror is returned.
        expectedCursor = oldSelStart;
        composingText.setLength(0);
        truncateCommitted(0);
        CharSequence before = getTextBeforeCursorCached(1024, 0);
        if (before != null) {
            appendCommitted(before);
        }
    }

    public int getCodePointBeforeCursor() {
        synchronized (committedText) {
            // Looks only at committedText, not at composing text, and returns -1 when it is empty;
            // codePointBefore joins a trailing surrogate pair.
            return committedText.length() < 1 ? -1
                    : Character.codePointBefore(committedText, committedText.length());
        }
    }

    public boolean isCursorDirectionValid(int lastSelStart, int newSelStart) {
        // Valid when the new position equals expectedCursor, and invalid when the old one did.
        // Otherwise the move is valid when it points toward expectedCursor or either difference is
        // zero. Example: expected 10, last 5: new 8 gives 3*2 >= 0, true; new 12 gives 7*-2 < 0,
        // false.
        if (newSelStart == expectedCursor) {
            return true;
        }
        return lastSelStart == expectedCursor ? false
                : ((newSelStart - lastSelStart) * (expectedCursor - newSelStart) >= 0);
    }

    public CharSequence getTextAfterCursorCache() {
        return textAfterCursor;
    }

    public String getComposingString() {
        return composingText != null ? composingText.toString() : "";
    }

    /**
     * Returns the lowercased text after the last punctuation run (not spaces or periods) in up to
     * 1024 chars before the cursor, or "" without a connection or text.
     */
    public String getWordSeparatedByPunct() {
        inputConnection = getInputConnection();
        if (inputConnection == null) {
            return "";
        }
        CharSequence allBeforeText = getTextBeforeCursorCached(1024, 0);
        if (allBeforeText == null || allBeforeText.length() == 0) {
            return "";
        }

        return splitLastToken(punctuationPattern, allBeforeText);
    }

    public boolean isConnected() {
        // Checks only the stored field; getNgramContext and getNgramContextNoSpace refresh it
        // first.
        return inputConnection != null;
    }

    public NgramContext getNgramContextNoSpace() {
        inputConnection = getInputConnection();
        if (!isConnected()) {
            return NgramContext.EMPTY;
        }
        // Uses the same 40-char window as getNgramContext but calls the NgramContextUtils overload
        // that takes no separator or word count.
        return NgramContextUtils.getNgramContext(getTextBeforeCursorCached(40, 0));
    }

    public boolean isWordBoundaryBefore() {
        KeyboardPrefs settings = (KeyboardPrefs) ServiceManager
                .getService(ServiceCreator.SERVICE_SETTING);
        int preCodePoint = getCodePointBeforeCursor();
        // True when the committed char before the cursor is neither a separator nor a connector;
        // failing that, the char after the cursor is tested the same way. With nothing on either
        // side the result is false.
        if (-1 != preCodePoint && !settings.isWordSeparator(preCodePoint)
                && !settings.isWordConnector(preCodePoint)) {
            return true;
        }
        CharSequence textCursor = getTextAfterCursor(1, 0);
        return !TextUtils.isEmpty(textCursor) && !settings.isWordSeparator(textCursor.charAt(0))
                && !settings.isWordConnector(textCursor.charAt(0));
    }

    public void deleteSpaceBeforeCursor() {
        // Deletes one char only when the committed mirror ends in a space, code point 32.
        if (32 == getCodePointBeforeCursor()) {
            deleteSurroundingText2(1, 0);
        }
    }

}
