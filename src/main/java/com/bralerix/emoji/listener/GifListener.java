package com.bralerix.emoji.listener;

/**
 * Told when the applied emoji style changed.
 */
public interface GifListener {
    void reloadEmojis();
}
