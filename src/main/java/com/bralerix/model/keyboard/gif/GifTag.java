package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A gif search tag. No caller reads its keys yet.
 */
@JsonObject
public class GifTag {

    /**
     * The data of ContentApi.getGifTags. No caller reads it yet, so no key is mapped.
     */
    @JsonObject
    public static class GifTagList {
    }
}
