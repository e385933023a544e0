package com.bralerix.inputmethod.keyboard;

/**
 * Where the keys of a keyboard (and boards standing in for it) send what they type. One key press
 * is {@link #onCodeInput}, then {@link #onCodePosition}, then {@link #onCodeFlag} on release.
 */
public interface ActionListener {

    /** A listener that drops everything, for views not yet bound to a keyboard. */
    ActionListener EMPTY_LISTENER = new Adapter();

    /**
     * A key typed its code.
     *
     * @param code             the key code (a code point, or a negative function code)
     * @param key              the key pressed, null when it comes from elsewhere
     * @param repeatCount      0 for the first press, counting up while a key repeats
     * @param isSinglePointer  false when other fingers are down
     */
    void onCodeInput(int code, Key key, int repeatCount, boolean isSinglePointer);

    /** where the code was typed, keyboard coordinates; -1 when not from a touch */
    void onCodePosition(int code, int x, int y, boolean isRepeat);

    /** the key of the code was released; withSliding when the finger slid off it */
    void onCodeFlag(int code, boolean withSliding);

    /** commits a text as it is */
    void commitText(String text);

    /** types a text as one input (e.g. a key with an output text) */
    void onTextInput(String text);

    /** a panel opened over the keyboard was closed without a pick */
    void onDismissed();

    /** A listener that does nothing; extend it to hear only some calls. */
    class Adapter implements ActionListener {
        @Override
        public void onCodeInput(int code, Key key, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onCodePosition(int code, int x, int y, boolean isRepeat) {
        }

        @Override
        public void onCodeFlag(int code, boolean withSliding) {
        }

        @Override
        public void commitText(String text) {
        }

        @Override
        public void onTextInput(String text) {
        }

        @Override
        public void onDismissed() {
        }
    }
}
