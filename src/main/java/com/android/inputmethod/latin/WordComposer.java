package com.android.inputmethod.latin;

import android.util.Log;

import com.android.inputmethod.latin.composer.ComposedData;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.util.LogUtils;

import java.util.Arrays;

/**
 * A place to store the currently composing word with its code points and input pointers.
 */
public final class WordComposer {

    // Capacity of the code point and pointer buffers
    private static final int N = 48;

    private int[] codes;
    private final StringBuilder typedWord;
    private final GestureBuffer inputPointers = new GestureBuffer(N);
    private int uppercaseCount;
    private int digitCount;

    private boolean autoCapitalized;
    private int inputStyle;
    private int codePointCount;

    // Cursor position, in code points, inside the composing word.
    private int cursorPos;

    private int apostropheCount;

    // Word the current composition is based on, or null.
    private String pendingWord;

    private boolean committedFromText;

    private String previousWord;
    private String suggestedWord;

    //正则替换用
    private String typedHistory = "";
    private RegexReplacer settings;


    // Describes whether or not the current word comes from a batch input (gesture input).
    private boolean isBatch;

    /**
     * At size 0 the result is whether the first code point is upper case; after that it stays true
     * only while no later code point is upper case, so "Hello" gives true and "HEllo" turns false
     * at the second letter.
     */
    private static boolean computeAutoCapitalized(final int size,
                                                  final int primaryCode,
                                                  final boolean previous) {
        if (size == 0) return Character.isUpperCase(primaryCode);
        return previous && !Character.isUpperCase(primaryCode);
    }

    public WordComposer() {
        this.codes = new int[N];
        this.typedWord = new StringBuilder(N);
        this.pendingWord = null;
        this.apostropheCount = 0;
        this.committedFromText = false;
        this.isBatch = false;
        this.cursorPos = 0;
        this.suggestedWord = null;
        this.previousWord = null;
        updateCodePointCount();
    }

    public WordComposer(final WordComposer source) {
        this.codes = Arrays.copyOf(source.codes, source.codes.length);
        this.typedWord = new StringBuilder(source.typedWord);
        inputPointers.copyFrom(source.inputPointers);
        this.uppercaseCount = source.uppercaseCount;
        this.digitCount = source.digitCount;
        this.autoCapitalized = source.autoCapitalized;
        this.inputStyle = source.inputStyle;
        this.apostropheCount = source.apostropheCount;
        this.committedFromText = source.committedFromText;
        this.isBatch = source.isBatch;
        this.cursorPos = source.cursorPos;
        this.suggestedWord = source.suggestedWord;
        this.previousWord = source.getPreviousWord();
        this.settings = source.settings;
        updateCodePointCount();
    }

    /**
     * Counts code points, not UTF-16 chars, so a surrogate pair adds one to size().
     */
    private final void updateCodePointCount() {
        codePointCount = typedWord.codePointCount(0, typedWord.length());
    }

    public final int getCodesCapacity() {
        return codes.length;
    }

    /**
     * Clears all code points.
     */
    public void reset() {
        typedWord.setLength(0);
        inputPointers.truncateAll();
        this.pendingWord = null;
        this.uppercaseCount = 0;
        this.digitCount = 0;
        this.autoCapitalized = false;
        this.apostropheCount = 0;
        this.committedFromText = false;
        this.isBatch = false;
        cursorPos = 0;
        suggestedWord = null;
        previousWord = null;
        updateCodePointCount();
    }

    /**
     * Process an actual character press.
     *
     * Implementation note: This should be the typical entry point for character insert events.
     *
     * @param c the code point
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
    public void addCodePoint(final int c, final int x, final int y) {
        // Code point count before this character is added; used as the codes slot and as the size
        // passed to computeAutoCapitalized.
        final int newIndex = size();

        if (settings != null){
            final String newInput = new String(Character.toChars(c));
            //替换之前初始typedWord
            final String initialTypedWord = typedWord.toString();
            // Only the last getFirstIndex() chars are fed to the rules; with a 10-char word and a
            // first index of 3, startPos is 7; shorter words are fed whole.
            final int startPos = (typedWord.length() > settings.getFirstIndex()) ? typedWord.length() - settings.getFirstIndex() : 0;

            final String input = typedWord.substring(startPos) + newInput;
            final String replacement = settings.applyRules(input, typedHistory, false);
            //相同前缀的位置
            final int divIndex = Math.min(RegexReplacer.commonPrefixLength(input, replacement), typedWord.length() - startPos);

            // Only the tail after the shared prefix is written back into typedWord.
            final String substringToReplace = replacement.substring(divIndex);

            try {
                // StringBuilder.replace clamps an end beyond the length, and divIndex is capped at
                // the typed part, so the start never lies past the text.
                typedWord.replace(startPos + divIndex, startPos + divIndex + substringToReplace.length() + 2, substringToReplace);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append("initialTypedWord:" + initialTypedWord);
                sb.append(" c:" + newInput);
                sb.append(" startPos:" + startPos);
                sb.append(" input:" + input);
                sb.append(" replacement:" + substringToReplace);
                sb.append(" divIndex:" + divIndex);
                Log.d("Sam", sb.toString());
                LogUtils.logError(sb.toString(), e);
            }

            //更新字符串历史
            typedHistory += newInput;
            // typedHistory keeps at most getLastIndex() trailing chars.
            if (typedHistory.length() > settings.getLastIndex()) {
                typedHistory = typedHistory.substring(typedHistory.length() - settings.getLastIndex());
            }

            updateCodePointCount();
            cursorPos = codePointCount;

            // The rewrite may change earlier chars, so codes and pointers are rebuilt from the
            // whole word, walking code points capped at N, with fixed coordinates instead of
            // the touch point.
            if (newIndex < N) {
                for (int i = 0, j = 0; i < typedWord.length() && j < N; i = typedWord.offsetByCodePoints(i, 1), j++) {
                    codes[j] = typedWord.codePointAt(i);
                    if (!isBatch) {
                        inputPointers.addPoint(j, -5, -5, 0, 0);
                    }
                }
            }

        }else {

            typedWord.appendCodePoint(c);
            updateCodePointCount();
            cursorPos = codePointCount;

            if (newIndex < N) {
                // Chars below space are kept as they are; others are stored lower-cased. Only the
                // first N code points are buffered, while typedWord keeps the rest.
                codes[newIndex] = c < ' ' ? c : Character.toLowerCase(c);
                if (!isBatch) {
                    inputPointers.addPoint(newIndex, x, y, 0, 0);
                }
            }
        }

        // Uses the pressed code point c, not any rule-rewritten text.
        autoCapitalized = computeAutoCapitalized(newIndex, c, autoCapitalized);

        if (Character.isUpperCase(c)) {
            ++uppercaseCount;
        }
        if (Character.isDigit(c)) {
            ++digitCount;
        }

        // Counts only the run of trailing apostrophes; any other code point resets it.
        if ('\'' == c) {
            ++apostropheCount;
        } else {
            apostropheCount = 0;
        }
        // The typed text no longer matches the word it was based on.
        pendingWord = null;
    }

    /**
     * Adds a code point at the center of its key in the given layout, or without
     * coordinates if there is no such key.
     *
     * @param c      the code point
     * @param layout the keyboard layout, may be null
     */
    public void addKey(final int c, KeyboardLayout layout) {
        // Stays at -1 when there is no layout or no key for c.
        int x = -1, y = -1;
        if (layout != null) {
            final Key key = layout.getKey(c);
            if (key != null) {
                x = key.getX() + key.getWidth() / 2;
                y = key.getY() + key.getHeight() / 2;
            }
        }
        addCodePoint(c, x, y);
    }

    public void appendPointers(GestureBuffer buffer) {
        // Marking the word as batch stops addCodePoint from adding per-key pointers to these.
        inputPointers.append(buffer);
        isBatch = true;
    }

    public void typeText(CharSequence text, KeyboardLayout layout) {
        reset();
        final int length = text.length();
        // Steps by code point so a surrogate pair reaches addKey as one code point.
        for (int i = 0; i < length;) {
            final int codepoint = Character.codePointAt(text, i);
            addKey(codepoint, layout);
            i = Character.offsetByCodePoints(text, i, 1);
        }
        // Set after the loop because reset() at the start clears it.
        committedFromText = true;
    }

    public void typeWord(String newWord) {
        reset();
        // Set before the loop so addCodePoint records no pointers for these code points.
        isBatch = true;
        final int length = newWord.length();
        for (int i = 0; i < length;) {
            final int codepoint = Character.codePointAt(newWord, i);
            addCodePoint(codepoint, -1, -1);
            i = Character.offsetByCodePoints(newWord, i, 1);
        }
    }

    public final boolean isComposing() {
        return size() > 0;
    }

    public final int size() {
        return codePointCount;
    }

    /**
     * Returns the input pointers of the composing word.
     * @return the input pointers
     */
    public GestureBuffer getInputPointers() {
        return inputPointers;
    }

    /**
     * Returns the code point at the given index, or -1 if the index is beyond the buffer.
     * @return the code point at the index.
     */
    public int getCodeAt(final int index) {
        // Index must be non-negative; indexes at or past N return -1 even when the word is longer.
        if (index >= N) return -1;
        return codes[index];
    }

    public ComposedData toComposedData() {
        return new ComposedData(getInputPointers(), isBatchInput(), typedWord.toString());
    }

    /**
     * Resets the composer after a word is committed and returns the word that was composed.
     */
    public LastComposedWord commitWord(final int commitType, final String committedWord,
                                       final String separatorString, final String prevWord) {
        // The old array goes to LastComposedWord and a fresh one replaces it, so later typing
        // cannot overwrite the committed codes.
        final int[] lastCodes = codes;
        codes = new int[N];
        final LastComposedWord lastComposedWord = new LastComposedWord(lastCodes, inputPointers,
                typedWord.toString(), committedWord, separatorString, prevWord, inputStyle);
        inputPointers.truncateAll();
        // Only commit types 1 and 2 leave the returned word active.
        if (commitType != 2 && commitType != 1) {
            lastComposedWord.deactivate();
        }
        // previousWord and settings are kept across a commit, unlike reset().
        uppercaseCount = 0;
        digitCount = 0;
        isBatch = false;
        typedWord.setLength(0);
        codePointCount = 0;
        apostropheCount = 0;
        autoCapitalized = false;
        inputStyle = 0;
        updateCodePointCount();
        pendingWord = null;
        cursorPos = 0;
        committedFromText = false;
        suggestedWord = null;
        return lastComposedWord;
    }

    /**
     * Returns the word as it was typed, without any correction applied.
     * @return the word that was typed so far. Never returns null.
     */
    public String getTypedWord() {
        return typedWord.toString();
    }

    /**
     * Whether or not the word is auto capitalized.
     * This is only true if the 1st character was upper case when the composing word started.
     */
    public boolean isAutoCapitalized() {
        return autoCapitalized;
    }

    /**
     * Whether the first code point of the word is upper case, however it was entered.
     */
    public boolean isFirstCharUpperCase() {
        return typedWord.length() > 0 && Character.isUpperCase(typedWord.codePointAt(0));
    }

    /**
     * Makes the composer hold the text as typed keys without touch points, as after reading it
     * back from the editor.
     */
    public void setComposedText(final String text) {
        reset();
        if (text != null) {
            for (int i = 0; i < text.length(); ) {
                final int codePoint = text.codePointAt(i);
                addCodePoint(codePoint, -1, -1);
                i += Character.charCount(codePoint);
            }
        }
    }

    /**
     * The rules that rewrite the word as it is typed (Telex), null for none.
     */
    public void setRegexReplacer(final RegexReplacer replacer) {
        settings = replacer;
    }

    public int getApostropheCount() {
        return apostropheCount;
    }

    public boolean isMostlyCaps() {
        // True for two or more upper-case code points, whatever the word length.
        return uppercaseCount > 1;
    }

    public boolean hasDigits() {
        return digitCount > 0;
    }

    /**
     * 该词是否全部是大写字母(至少有一个大写字母)
     */
    public boolean isAllUpperCase() {
        // With zero or one code point the answer comes from inputStyle 7 or 3; otherwise every
        // code point must be upper case.
        if (size() <= 1) {
            return inputStyle == 7
                || inputStyle == 3;
        } else {
            return uppercaseCount == size();
        }
    }

    public int getInputStyle() {
        return inputStyle;
    }

    public boolean isRecognizedStyle() {
        return inputStyle == 5
            || inputStyle == 1;
    }

    public boolean isOtherStyle() {
        return inputStyle == 7
            || inputStyle == 5;
    }

    public void setPendingWord(String word) {
        pendingWord = word;
    }

    /**
     * Returns the word we are composing based on, or null.
     * @return the word we are composing based on, or null.
     */
    public String getPendingWord() {
        return pendingWord;
    }

    public boolean isCommittedFromText() {
        return committedFromText;
    }

    public boolean isBatchInput() {
        return isBatch;
    }

    public String getSuggestedWord() {
        return suggestedWord;
    }

    public void setSuggestedWord(String word) {
        suggestedWord = word;
    }

    public String getPreviousWord() {
        return previousWord;
    }

    /**
     * Moves the cursor inside the composing word by the given number of UTF-16 units.
     *
     * @param steps the number of steps to shift the cursor
     * @return true if the cursor actually moved, false otherwise */
    public boolean moveCursorBy(final int steps) {
        // The cached codes only cover the buffer, so longer words are converted again.
        final int length = codePointCount;
        // Steps count UTF-16 units and a supplementary code point takes two, so the move succeeds
        // only on an exact match: before an emoji, -1 reaches -2 and returns false with the cursor
        // unchanged.
        final int[] codes;
        if (length >= N) {
            codes = StringUtils.toCodePoints(typedWord.toString());
        } else {
            codes = this.codes;
        }
        int actualSteps = 0;
        int index = cursorPos;
        if (steps < 0) {
            while (actualSteps > steps && index > 0) {
                --index;
                actualSteps -= Character.charCount(codes[index]);
            }
        } else {
            while (actualSteps < steps && index < length) {
                actualSteps += Character.charCount(codes[index]);
                index++;
            }
        }
        if (actualSteps == steps) {
            cursorPos = index;
            return true;
        }
        return false;
    }

    public void setCursorPos(int steps) {
        // Not checked against codePointCount; isCursorMoved compares the two directly.
        this.cursorPos = steps;
    }

    public boolean isCursorMoved() {
        return cursorPos != codePointCount;
    }

    public boolean deleteLast() {
        final int length = size();
        int length0 = length;

        if (0 < length) {
            length0 = typedWord.length();
            // Remove the last code point, which may be a surrogate pair.
            if (length0 < length) {
                // The UTF-16 length can never be below the code point count.
                throw new RuntimeException(
                        "In WordComposer: mCodes and mTypedWords have non-matching lengths");
            }
            final int i = typedWord.codePointBefore(length0);
            // A supplementary code point takes two chars, so both are deleted.
            if (Character.isSupplementaryCodePoint(i)) {
                typedWord.delete(length0 - 2, length0);
            } else {
                typedWord.deleteCharAt(length0 - 1);
            }
            if (Character.isUpperCase(i)) {
                --uppercaseCount;
            }
            if (Character.isDigit(i)) {
                --digitCount;
            }
            updateCodePointCount();
        }
        updateStateAfterDelete();
        return 0 < length;
    }

    /**
     * States after delete
     */
    private void updateStateAfterDelete() {
        if (size() == 0) autoCapitalized = false;

        // A positive count means the deleted char was a trailing apostrophe. Otherwise the new
        // tail is recounted: deleting "s" from "it's" leaves "it'" with a count of 1.
        if (apostropheCount > 0) {
            --apostropheCount;
        } else {
            int i = typedWord.length();
            while (0 < i) {
                i = typedWord.offsetByCodePoints(i, -1);
                if ('\'' == typedWord.codePointAt(i)) {
                    ++apostropheCount;
                } else {
                    break;
                }
            }
        }
        // The cursor always returns to the end of the word after a delete.
        cursorPos = codePointCount;
        pendingWord = null;
    }

    public void setInputType(int inputType) {
        this.inputStyle = inputType;
    }

}
