package com.bralerix.inputmethod.keyboard.service;

import android.content.res.Resources;
import android.os.Build;

import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji the keyboard offers: keys made from code points, the recently sent emoji (kept in
 * KeyboardPrefs as their first code points) and where an emoji sequence ends in a text.
 */
public class EmojiService implements BaseService {
    private final List<Object> recentCodes = new ArrayList<>();
    private boolean loaded;

    @Override
    public void init() {
        reload();
    }

    /** Reads the recent emoji again, for instance after the emoji style has changed. */
    @Override
    public void reload() {
        recentCodes.clear();
        List<Object> stored = StringUtils.stringToList(KeyboardPrefs.getEmojiRecentKeys());
        if (stored != null) {
            recentCodes.addAll(stored);
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Forgets what was read; the next reload reads it again. */
    public void reset() {
        recentCodes.clear();
        loaded = false;
    }

    /** The installed emoji packages have changed: a loaded service reads its emoji again. */
    public void refresh() {
        if (loaded) {
            reload();
        }
    }

    /**
     * A key for the emoji of the code points, given in hex and joined with "," ("1f1fa,1f1f8");
     * null when the codes don't parse or the device's Android version is below minSdk.
     */
    public EmojiKey createEmojiKey(Resources res, String codes, int minSdk) {
        if (Build.VERSION.SDK_INT < minSdk || codes == null || codes.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try {
            for (String code : codes.split(",")) {
                text.appendCodePoint(Integer.parseInt(code.trim(), 16));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new EmojiKey(text.codePointAt(0), text.toString());
    }

    /** Puts the emoji first in the recent list, which keeps emoji_keyboard_max_key_count of them. */
    public void recordEmoji(EmojiKey key) {
        Integer code = key.getCode();
        recentCodes.remove(code);
        recentCodes.add(0, code);
        int max = AppHelper.getContext().getResources().getInteger(R.integer.emoji_keyboard_max_key_count);
        while (recentCodes.size() > max) {
            recentCodes.remove(recentCodes.size() - 1);
        }
        KeyboardPrefs.setEmojiRecentKeys(StringUtils.listToString(recentCodes));
    }

    /**
     * The index of the last char of the emoji sequence that starts at index start of the text:
     * an emoji with its variation selectors, skin-tone modifiers, keycap and joined parts, or a
     * pair of regional indicators (a flag). -1 when no emoji starts there.
     */
    public int getWordEnd(String text, int start) {
        if (text == null || start < 0 || start >= text.length()) {
            return -1;
        }
        int cp = text.codePointAt(start);
        if (!isEmojiBase(cp)) {
            return -1;
        }
        int end = start + Character.charCount(cp);
        if (isRegionalIndicator(cp)) {
            if (end < text.length() && isRegionalIndicator(text.codePointAt(end))) {
                end += Character.charCount(text.codePointAt(end));
            }
            return end - 1;
        }
        while (end < text.length()) {
            int next = text.codePointAt(end);
            if (next == 0xFE0F || next == 0xFE0E || next == 0x20E3 || (next >= 0x1F3FB && next <= 0x1F3FF)) {
                end += Character.charCount(next);
            } else if (next == 0x200D && end + 1 < text.length() && isEmojiBase(text.codePointAt(end + 1))) {
                end += 1 + Character.charCount(text.codePointAt(end + 1));
            } else {
                break;
            }
        }
        return end - 1;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isEmojiBase(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF
                || cp >= 0x2600 && cp <= 0x27BF
                || cp >= 0x2300 && cp <= 0x23FF
                || cp >= 0x2B00 && cp <= 0x2BFF
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122
                || cp >= 0x2190 && cp <= 0x21FF;
    }
}
