/*
 * Reads and writes per-feature red-dot states, kept in the keyboard settings service as a string
 * of single digits with one character per RedDotsType in enum order. getState and getStateAt read
 * a digit. setState and setStateAt replace one and write the result both to the "msg" preference
 * and back to the settings service. The public int fields are read only by toString in this class.
 */
package com.bralerix.pushmsg;

import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.util.PrefUtils;

public class PushMsgRedDots {
    public int kbTheme;
    public int kbEmojiFont;
    public int apTheme;
    public int apFont;
    public int apSound;
    public int apEmoji;
    public int apSticker;
    public int kbGif;
    public int kbSticker;
    public int kbEmojiArt;
    public int kbEmotion;
    public int menuCoolfont;
    public int menuStyle;
    public int stickerRight;

    /**
     * Each constant's ordinal is its character index, so inserting or reordering constants shifts
     * the character every later constant reads; RD_KB_MAGIC_TEXT is index 14.
     */
    public enum RedDotsType {
        RD_KB_THEME,
        RD_KB_EMOJIFONT,
        RD_AP_THEME,
        RD_AP_FONT,
        RD_AP_SOUND,
        RD_AP_EMOJI,
        RD_AP_STICKER,
        RD_KB_GIF,
        RD_KB_STICKER,
        RD_KB_EMOJIART,
        RD_KB_EMOTION,
        RD_MENU_COOLFONT,
        RD_MENU_STYLE,
        RD_STICKER_RIGHT,
        RD_KB_MAGIC_TEXT
    }

    /**
     * Returns the digit at position; for example "0210" at 2 gives 1. It returns -1 when the
     * string is empty or no longer than position. A non-digit character there makes parseInt throw
     * NumberFormatException.
     */
    public static int getStateAt(int position) {
        KeyboardPrefs kbd = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        String rds = kbd.getMessage();
        if (!TextUtils.isEmpty(rds) && rds.length() > position) {
            return Integer.parseInt(String.valueOf(rds.charAt(position)));
        }
        return -1;
    }

    public static int getState(RedDotsType type) {
        return getStateAt(type.ordinal());
    }

    /**
     * Only states 1 and 2 are written, and only at an index inside the current length, so the
     * string keeps its length. An empty string, another state or an out-of-range position changes
     * nothing. Example: "0120", position 1, state 2 gives "0220".
     */
    public static void setStateAt(int position, int state) {
        KeyboardPrefs kbd = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        String rds = kbd.getMessage();
        if (!TextUtils.isEmpty(rds) && isValidState(state)) {
            if (position >= 0 && position < rds.length()) {
                StringBuilder sb = new StringBuilder(rds);
                sb.deleteCharAt(position);
                sb.insert(position, state);
                PrefUtils.putString(AppHelper.getContext(), "msg", sb.toString());
                kbd.setMessage(sb.toString());
            }
        }
    }

    public static void setState(RedDotsType type, int state) {
        setStateAt(type.ordinal(), state);
    }

    public static boolean isValidState(int state) {
        return state == 2 || state == 1;
    }

    @Override
    public String toString() {
        return "PushMsgRedDots{" +
                "kbTheme=" + kbTheme +
                ", kbEmojiFont=" + kbEmojiFont +
                ", apTheme=" + apTheme +
                ", apFont=" + apFont +
                ", apSound=" + apSound +
                ", apEmoji=" + apEmoji +
                ", apSticker=" + apSticker +
                ", kbGif=" + kbGif +
                ", kbSticker=" + kbSticker +
                ", kbEmojiArt=" + kbEmojiArt +
                ", kbEmotion=" + kbEmotion +
                ", menuCoolfont=" + menuCoolfont +
                ", menuStyle=" + menuStyle +
                ", stickerRight=" + stickerRight +
                '}';
    }
}
