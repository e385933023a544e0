package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The meme the server finds for the typed text (gif/meme_search): its name and pack, which name
 * the meme GIF made from it, and the URL of its source GIF.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MemeImage {
    public String name;
    public String pack;
    public String url;
}
