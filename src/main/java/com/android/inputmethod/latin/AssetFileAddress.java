package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.io.File;

/**
 * Holds the filename, offset and length of an asset file.
 */
public final class AssetFileAddress {
    public final String filename;
    public final long length;
    public final long offset;

    public AssetFileAddress(String filename, long offset, long length) {
        this.filename = filename;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Only a regular file gives an address; a directory or missing path gives null. The address
     * always covers the whole file, from offset 0.
     */
    public static AssetFileAddress fromFile(File file) {
        if (file.isFile()) {
            return new AssetFileAddress(file.getAbsolutePath(), 0, file.length());
        }
        return null;
    }

    /**
     * A null or empty name returns null without touching the file system.
     */
    public static AssetFileAddress fromFileName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        return AssetFileAddress.fromFile(new File(filename));
    }

    /**
     * Only the file's existence is checked; offset and length are kept as given and not compared
     * with the file size.
     */
    public static AssetFileAddress create(String filename, long offset, long length) {
        if (filename != null && new File(filename).isFile()) {
            return new AssetFileAddress(filename, offset, length);
        }
        return null;
    }

    @Override
    public String toString() {
        return "AssetFileAddress{" +
                "filename='" + filename + '\'' +
                ", offset=" + offset +
                ", length=" + length +
                '}';
    }
}
