package com.bralerix.inputmethod.keyboard.emoji;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Tag of one variant in the skin-tone picker: the key it belongs to, the skin-tone code point
 * (0 for the plain emoji), the text it commits, the key view to update after the choice, and
 * the icon to put on that view (0 when the key shows text).
 */
public class EmojiTag {
    public EmojiKey key;
    public int code;
    public String text;
    public WeakReference<View> viewRef;
    public int iconRes;

    public EmojiTag(EmojiKey key, int code, String text, View view, int iconRes) {
        this.key = key;
        this.code = code;
        this.text = text;
        this.viewRef = new WeakReference<>(view);
        this.iconRes = iconRes;
    }
}
