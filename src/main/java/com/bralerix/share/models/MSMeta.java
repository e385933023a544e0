package com.bralerix.share.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The metadata sent with an image shared to Messenger: which kind of image it is ("gif" or
 * "sticker"), so a reply from Messenger opens the same panel.
 */
@JsonObject
public class MSMeta {

    @JsonField(name = "image")
    String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
