package com.bralerix.emoji.model;

/**
 * An emoji style that the keyboard draws with: its name, as stored in the emoji style pref, and
 * its font file (empty for the built-in styles).
 */
public class EmojiStyle {
    public String name;
    public String ttfPath;

    public EmojiStyle(String name, String ttfPath) {
        this.name = name;
        this.ttfPath = ttfPath;
    }
}
