package com.bralerix.meme;

import java.io.File;

/**
 * One meme GIF of the meme panel: the file made by MemeGifUtils, named after its pack and name.
 */
public class MemeItem {

    public final String pack;
    public final String name;
    public final File file;

    public MemeItem(String pack, String name, File file) {
        this.pack = pack;
        this.name = name;
        this.file = file;
    }
}
