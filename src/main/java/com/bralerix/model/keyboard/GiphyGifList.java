package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A Giphy trending or search answer: its gifs come under "data".
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GiphyGifList {
    @JsonField(name = "data")
    public List<GiphyGif> gifList;
}
