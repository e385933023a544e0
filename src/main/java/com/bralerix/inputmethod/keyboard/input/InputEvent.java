/*
 * InputEvent is a mutable record of one keyboard input event: its type, flags, code point, touch
 * coordinates, an extra value, a label, optional text and the time it was created. Two factories
 * build the common cases. A key press stores its repeatable flag as bit 0x02, and a
 * software-generated string has code point -1. getOutputText turns an event into the text it would
 * insert, checking the suppression bit 0x04 before it looks at the type.
 */
package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.latin.utils.StringUtils;

/**
 * Input event.
 */
public class InputEvent {

    /**
     * Types of input events.
     */
    public enum Type {
        EVENT_NOT_HANDLED,
        EVENT_KEYPRESS,
        EVENT_TOGGLE,
        EVENT_MORE_KEY,
        EVENT_GESTURE,
        EVENT_SUGGESTION_PICKED,
        EVENT_SOFTWARE_GENERATED_STRING,
        EVENT_CURSOR_MOVE,
    }

    public long eventTime;

    public int flags;

    public Type type;

    // Output text for EVENT_GESTURE, EVENT_SUGGESTION_PICKED and EVENT_SOFTWARE_GENERATED_STRING
    public CharSequence text;

    // The code point associated with the event
    public int codePoint;
    public int x;
    public int y;

    public int extra;
    public String label;

    public InputEvent(final Type type, final CharSequence text, final String label,
                      final int flags, final int codePoint, final int x, final int y,
                      final int extra) {
        this.type = type;
        this.text = text;
        this.flags = flags;
        this.codePoint = codePoint;
        this.x = x;
        this.y = y;
        this.extra = extra;
        this.label = label;
        // The timestamp always comes from the wall clock at construction; callers never supply it.
        this.eventTime = System.currentTimeMillis();
    }

    /**
     * The arguments arrive in the order codePoint, x, label, y, extra and are reordered for the
     * constructor; text is null. A repeatable key gets flags 2, the bit that isRepeatable() tests,
     * and any other key gets 0.
     */
    public static InputEvent createKeyPress(final int codePoint, final int x, final String label,
                                            final int y, final int extra,
                                            final boolean isRepeatable) {
        return new InputEvent(Type.EVENT_KEYPRESS, null, label, isRepeatable ? 2 : 0, codePoint, x, y,
                extra);
    }

    public static InputEvent createSoftwareText(CharSequence text, int x) {
        // Code point -1 makes hasNoCodePoint() true. y and extra are -1 and flags are 0, so the
        // event is neither repeatable nor suppressed.
        return new InputEvent(Type.EVENT_SOFTWARE_GENERATED_STRING, text, null, 0, -1, x, -1, -1);
    }

    public boolean hasNoCodePoint() {
        return -1 == codePoint;
    }

    public boolean isRepeatable() {
        return (flags & 0x02) != 0;
    }

    public boolean isSuppressed() {
        return (flags & 0x04) != 0;
    }

    public CharSequence getOutputText() {
        CharSequence outputText = "";

        // A suppressed event yields the empty string, whatever its type.
        if (isSuppressed()) return outputText;

        switch (type) {
            // Not-handled, more-key, toggle and cursor-move events produce no text and keep the
            // empty string.
            case EVENT_NOT_HANDLED:
                break;
            case EVENT_KEYPRESS:
                // Key presses build their text from codePoint with StringUtils.toCodeString; the
                // text field is not read.
                outputText = StringUtils.toCodeString(codePoint);
                break;
            case EVENT_MORE_KEY:
                break;
            case EVENT_SOFTWARE_GENERATED_STRING:
            case EVENT_GESTURE:
            case EVENT_SUGGESTION_PICKED:
                // These three types return the stored text unchanged, which is null when the event
                // was built without text.
                outputText = text;
                break;
            case EVENT_TOGGLE:
                break;
            case EVENT_CURSOR_MOVE:
                break;
        }

        return outputText;
    }
}
