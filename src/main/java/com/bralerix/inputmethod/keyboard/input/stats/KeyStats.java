/*
 * Keeps process-wide static counters of key kinds, suggestion picks, cursor moves and undos. Each
 * record method for a key kind increments its own counter and stores a small code in lastKeyType.
 * recordByLastType then increments a second counter chosen by that code. reset zeroes the counters
 * but leaves lastKeyType and autoCorrected as they are.
 */
package com.bralerix.inputmethod.keyboard.input.stats;

import android.text.TextUtils;

public class KeyStats {
    public static int shiftCount = 0;
    public static int settingCount = 0;

    private static int spaceCount = 0;
    private static int deleteCount = 0;
    private static int enterCount = 0;
    private static int symbolCount = 0;
    private static int emojiCount = 0;
    private static int arrowCount = 0;
    private static int voiceCount = 0;

    private static int letterCount = 0;
    private static int deleteWordCount = 0;
    private static int suggestionCount = 0;
    private static int actionCount = 0;
    private static int languageCount = 0;
    private static int typeCount = 0;
    private static int suggestionPickCount = 0;
    private static int cursorMoveCount = 0;
    private static int undoCount = 0;

    /**
     * -1 until a key kind is recorded. The codes are 0 enter, 1 space, 2 delete, 3 arrow, 4 symbol
     * and 5 emoji.
     */
    private static int lastKeyType = -1;

    public static boolean autoCorrected = false;

    private static long sessionStart = 0L;

    public static void incrementSettingCount() {
        settingCount++;
    }

    public static boolean isPrefixExtension(String prefix, String extended) {
        // True only when both strings are non-empty, the prefix is strictly shorter and the other
        // string starts with it. For example, "th" and "the" give true, while "the" and "the" give
        // false.
        return !(TextUtils.isEmpty(prefix) || TextUtils.isEmpty(extended))
                && prefix.length() < extended.length() && extended.startsWith(prefix);
    }

    public static void recordSpace() {
        spaceCount++;
        lastKeyType = 1;
    }

    public static void recordDelete() {
        deleteCount++;
        lastKeyType = 2;
    }

    public static void recordEnter() {
        enterCount++;
        lastKeyType = 0;
    }

    public static void recordSymbol() {
        symbolCount++;
        lastKeyType = 4;
    }

    public static void recordEmoji() {
        emojiCount++;
        lastKeyType = 5;
    }

    public static void recordArrow() {
        arrowCount++;
        lastKeyType = 3;
    }

    public static void recordVoice() {
        // Does not change lastKeyType, so a later recordByLastType still acts on the key recorded
        // before this.
        voiceCount++;
    }

    public static void recordByLastType() {
        // The code maps as follows: enter to deleteWordCount, space to letterCount, delete to
        // suggestionCount, arrow to languageCount, symbol to actionCount and emoji to typeCount.
        // -1 or any other value changes nothing.
        switch (lastKeyType) {
            case 0:
                deleteWordCount++;
                break;
            case 1:
                letterCount++;
                break;
            case 2:
                suggestionCount++;
                break;
            case 3:
                languageCount++;
                break;
            case 4:
                actionCount++;
                break;
            case 5:
                typeCount++;
                break;
        }
    }

    public static void recordSuggestionPick() {
        suggestionPickCount++;
    }

    public static void recordCursorMove() {
        cursorMoveCount++;
    }

    public static void recordUndo() {
        undoCount++;
        // Sets autoCorrected; reset does not clear it.
        autoCorrected = true;
    }

    public static void reset() {
        shiftCount = 0;
        settingCount = 0;
        spaceCount = 0;
        enterCount = 0;
        deleteCount = 0;
        symbolCount = 0;
        arrowCount = 0;
        emojiCount = 0;
        voiceCount = 0;

        letterCount = 0;
        deleteWordCount = 0;
        actionCount = 0;
        languageCount = 0;
        typeCount = 0;
        suggestionCount = 0;
        suggestionPickCount = 0;
        cursorMoveCount = 0;
        undoCount = 0;
    }
}
