package com.bralerix.inputmethod.keyboard.internal;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

/**
 * Which keyboard of the layout set is up (alphabet in its shift states, symbols, numbers) and how
 * typed keys change it. Subclasses put the chosen keyboard on screen.
 */
public abstract class KeyboardState {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SHIFT_KEY = -7;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -2;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_EMOTICON = -14;
    public static final int CODE_EMOJI_SEARCH = -15;
    public static final int CODE_GIF = -16;
    public static final int CODE_STICKER = -17;
    public static final int CODE_PRIMARY_MODE = -25;
    public static final int CODE_SECONDARY_MODE = -26;

    /** the element on screen, a KeyboardLayoutSet.ELEMENT_* */
    protected int currentElement = KeyboardLayoutSet.ELEMENT_ALPHABET;
    /** the element the editor starts with */
    protected int baseElement = KeyboardLayoutSet.ELEMENT_ALPHABET;
    /** the caps mode flags of the editor at the cursor, from the last input or the editor's start */
    private int capsFlags;

    /** puts the keyboard of the element on screen */
    protected abstract void setKeyboard(int elementId);

    /**
     * A key was typed: shift and mode keys change the keyboard, board keys open their board,
     * and after other keys the automatic shift follows the editor's caps mode.
     *
     * @param inputTypeFlags the caps mode of the editor at the cursor (non-zero: capitalise)
     */
    public void onInputEvent(InputEvent event, Key key, int inputTypeFlags) {
        capsFlags = inputTypeFlags;
        switch (event.codePoint) {
            case CODE_SHIFT:
            case CODE_SHIFT_KEY:
                toggleShift();
                break;
            case CODE_SWITCH_ALPHA_SYMBOL:
                if (isAlphabet(currentElement)) {
                    switchToSecondaryMode();
                } else {
                    switchToPrimaryMode();
                }
                break;
            case CODE_PRIMARY_MODE:
                switchToPrimaryMode();
                break;
            case CODE_SECONDARY_MODE:
                switchToSecondaryMode();
                break;
            case CODE_EMOJI:
            case CODE_EMOTICON:
            case CODE_EMOJI_SEARCH:
            case CODE_GIF:
                KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_EMOJI);
                break;
            case CODE_STICKER:
                KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_STICKER);
                break;
            default:
                if (currentElement == KeyboardLayoutSet.ELEMENT_ALPHABET_MANUAL_SHIFTED
                        || currentElement == KeyboardLayoutSet.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED) {
                    // a one-shot shift ends with the letter it shifted
                    setElement(KeyboardLayoutSet.ELEMENT_ALPHABET);
                }
                updateAutoShift();
                break;
        }
    }

    private void toggleShift() {
        switch (currentElement) {
            case KeyboardLayoutSet.ELEMENT_ALPHABET:
                setElement(KeyboardLayoutSet.ELEMENT_ALPHABET_MANUAL_SHIFTED);
                break;
            case KeyboardLayoutSet.ELEMENT_ALPHABET_MANUAL_SHIFTED:
                // a second shift locks it
                setElement(KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFT_LOCKED);
                break;
            case KeyboardLayoutSet.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
            case KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFT_LOCKED:
            case KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED:
                setElement(KeyboardLayoutSet.ELEMENT_ALPHABET);
                break;
            case KeyboardLayoutSet.ELEMENT_SYMBOLS:
                setElement(KeyboardLayoutSet.ELEMENT_SYMBOLS_SHIFTED);
                break;
            case KeyboardLayoutSet.ELEMENT_SYMBOLS_SHIFTED:
                setElement(KeyboardLayoutSet.ELEMENT_SYMBOLS);
                break;
            case KeyboardLayoutSet.ELEMENT_PHONE:
                setElement(KeyboardLayoutSet.ELEMENT_PHONE_SYMBOLS);
                break;
            case KeyboardLayoutSet.ELEMENT_PHONE_SYMBOLS:
                setElement(KeyboardLayoutSet.ELEMENT_PHONE);
                break;
            default:
                break;
        }
    }

    /** an unshifted alphabet turns to automatic shift where the editor wants a capital */
    private void updateAutoShift() {
        if (currentElement == KeyboardLayoutSet.ELEMENT_ALPHABET && capsFlags != 0) {
            setElement(KeyboardLayoutSet.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED);
        }
    }

    private static boolean isAlphabet(int element) {
        return element <= KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    private void setElement(int element) {
        currentElement = element;
        setKeyboard(element);
    }

    /** back to the editor's own keyboard: alphabet (numbers or phone keys for such editors) */
    public void switchToPrimaryMode() {
        capsFlags = InputLogic.getInstance().getInputTypeFlags();
        setElement(baseElement);
        updateAutoShift();
    }

    /** the symbols keyboard (phone symbols on a phone keyboard) */
    public void switchToSecondaryMode() {
        setElement(currentElement == KeyboardLayoutSet.ELEMENT_PHONE
                ? KeyboardLayoutSet.ELEMENT_PHONE_SYMBOLS : KeyboardLayoutSet.ELEMENT_SYMBOLS);
    }

    /** puts the current keyboard on screen again (e.g. rebuilt after a rotation or a setting) */
    public void refresh() {
        setKeyboard(currentElement);
    }

    /** the editor restarted: its own keyboard again */
    public void restart() {
        switchToPrimaryMode();
    }

    /** a board over the keyboard closed: the keyboard as it was */
    public void restoreKeyboard() {
        setKeyboard(currentElement);
    }
}
