package com.bralerix.emoji;

import android.graphics.Typeface;

import com.bralerix.emoji.model.EmojiStyle;
import com.bralerix.model.TTFEmoji;
import com.bralerix.util.FileUtils2;

import java.io.File;

/**
 * Registers downloaded font emoji styles with GifLoader and checks that the device can draw with
 * them.
 */
public class EmojiManager {
    private static final EmojiManager INSTANCE = new EmojiManager();

    private EmojiStyle currentEmoji;

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the registered style, or null when the font or preview file is missing. The style
     * becomes the current one.
     */
    public TTFEmoji addTtfEmoji(String name, String ttfPath, String previewPath) {
        if (!FileUtils2.isFileExists(new File(ttfPath)) || !FileUtils2.isFileExists(new File(previewPath))) {
            return null;
        }
        TTFEmoji emoji = new TTFEmoji();
        emoji.name = name;
        emoji.ttfPath = ttfPath;
        emoji.preview = previewPath;
        GifLoader.getInstance().add(emoji);
        currentEmoji = new EmojiStyle(name, ttfPath);
        return emoji;
    }

    /**
     * Whether the current style's font loads on this device.
     */
    public boolean isTtfEmojiAvailable() {
        if (currentEmoji == null) {
            return false;
        }
        try {
            return Typeface.createFromFile(currentEmoji.ttfPath) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * null goes back to the system emoji.
     */
    public void setCurrentEmoji(EmojiStyle style) {
        currentEmoji = style;
        GifLoader.getInstance().applyStyle(style == null ? "System" : style.name);
    }
}
