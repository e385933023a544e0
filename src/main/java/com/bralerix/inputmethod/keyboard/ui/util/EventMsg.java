/*
 * Event messages pair a Type tag with an optional untyped payload. FunctionStripView receives them
 * through an EventBus subscriber and reacts to FUNCTION_SWITCH_ENTRY and KEYBOARD_REFRESH.
 * EventData is a mutable payload record whose two constructors fill separate groups of fields.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

public class EventMsg {

    public enum Type {
        FUNCTION_ANIM_KAPPI,
        FUNCTION_ANIM_OPTION,
        FUNCTION_ANIM_STICKER,
        FUNCTION_KAPPI_SHOW,
        FUNCTION_KAPPI_HIDE,
        FUNCTION_SWITCH_ENTRY,
        FUNCTION_MEME_STATE,
        FUNCTION_MAGIC_CHECK,
        FUNCTION_MAGIC_ICON_UPDATE,
        FUNCTION_MAGIC_ICON_LAYOUT_UPDATE,
        FUNCTION_HIDE_MORE_SUGGESTION,

        KEYBOARD_REFRESH,
        KEYBOARD_RM_REPEAT_KEY,
        KEYBOARD_RM_LONG_PRESS,
        KEYBOARD_SHOW_MORE,
        KEYBOARD_SHOW_PANEL,
        KEYBOARD_HIDE_PANEL,
        KEYBOARD_MOVE_TASK,
        KEYBOARD_SWITCH_BG_NORMAL,

        KEYBOARD_CODE_PRESS,
        KEYBOARD_CODE_INPUT,
        KEYBOARD_CODE_RELEASE,
        KEYBOARD_CODE_TEXT,
        KEYBOARD_CODE_FEEDBACK,

        DICTIONARY_AVAILABLE
    }

    public Type type;
    /**
     * Null when the message is built with the one-argument constructor; receivers must cast it to
     * whatever type the sender stored.
     */
    public Object payload;

    public EventMsg(Type type) {
        this(type, null);
    }

    public EventMsg(Type type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Fields a constructor does not set keep Java defaults: the (kind, delay, flag) form leaves
     * text null, start and length 0 and enabled false, and the text form leaves delay 0 and flag
     * false; neither sets repeat.
     */
    public static class EventData {
        public int kind;

        public int delay;
        public boolean flag;

        public boolean repeat;
        public String text;
        public int start;
        public int length;
        public boolean enabled;

        public EventData(int kind, int delay, boolean flag) {
            this.kind = kind;
            this.delay = delay;
            this.flag = flag;
        }

        public EventData(int kind, String text, int start, int length,
                         boolean enabled) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.length = length;
            this.enabled = enabled;
        }
    }
}
