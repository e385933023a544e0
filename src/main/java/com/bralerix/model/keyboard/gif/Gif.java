package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A gif of the keyboard's gif panel: a small rendition (tinyGif) is shown first, then the full
 * one (gif), then the preview url. source names where it comes from.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Gif {
    public int id;
    public String preview;
    public String source;
    @JsonField(name = "tiny_gif")
    public Media tinyGif;
    public Media gif;

    /**
     * One rendition of a gif; fileSize is in bytes.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Media {
        public String url;
        @JsonField(name = "file_size")
        public int fileSize;
    }

    /**
     * The data of a gif query.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GifList {
        public List<Gif> resources;
    }
}
