/*
 * Stores one GIF entry as GIF, MP4, preview and source URLs plus two int sizes, read and written
 * in JSON by its mapper. It also builds the cache file paths used for sharing from a URL. Equality
 * depends only on gifUrl, mp4Url and gifSourceUrl.
 */
package com.bralerix.model.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;

import java.io.File;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LocalGif {
    public String gifUrl;
    public String mp4Url;
    public String preViewUrl;
    public String gifSourceUrl;
    public int gifSize;
    public int mp4Size;
    /**
     * Names the file from HashUtils.hash of the URL with an ".mp4" suffix inside the
     * "image-shares" directory. new File only forms the path and neither creates nor checks the
     * file.
     */
    public static File getMp4CacheFile(Context context, String mp4Url) {
        File cacheDir = FileUtils2.getDirectory(context, "image-shares");
        String fileName = HashUtils.hash(mp4Url) + ".mp4";
        return new File(cacheDir, fileName);
    }
    /**
     * Uses the same directory as getMp4CacheFile, and only the suffix differs, so the same URL
     * string gives distinct .gif and .mp4 names.
     */
    public static File getGifCacheFile4Share(Context context, String gifSourceUrl) {
        File cacheDir = FileUtils2.getDirectory(context, "image-shares");
        String fileName = HashUtils.hash(gifSourceUrl) + ".gif";
        return new File(cacheDir, fileName);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof LocalGif) {
            LocalGif localGif = (LocalGif) object;
            // The sizes and preViewUrl are not compared, and TextUtils.equals counts null equal to
            // null.
            return  TextUtils.equals(gifUrl, localGif.gifUrl) &&
                    TextUtils.equals(mp4Url, localGif.mp4Url) &&
                    TextUtils.equals(gifSourceUrl, localGif.gifSourceUrl);

        } else {
            return false;
        }
    }
}
