package com.bralerix.emoji.listener;

/**
 * Told when an emoji style was added or deleted.
 */
public interface GifLoadListener {
    void reloadEmojis();
}
