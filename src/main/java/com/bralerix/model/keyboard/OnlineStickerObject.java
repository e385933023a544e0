/*
 * Models a sticker with a small and a large image, an index, id, source, preview and a tag list,
 * together with the nested Image type and the Stickers list wrapper. All of them use public fields
 * that the JSON mappers fill. Identity rests on the id alone: equals and hashCode both read only
 * id.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OnlineStickerObject {
    public Image small;
    public Image large;
    public int index;
    public String id;
    public String source;
    public String preview;
    /**
     * Starts empty, so a parse without "tags" leaves an empty list; the mapper sets it to null
     * only when the value is not an array.
     */
    public List<String> tags = new ArrayList<>();

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Image {
        public String url;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "Image{" +
                    "url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Stickers {
        /**
         * Starts empty for the same reason, so an absent "stickers" key gives an empty list, not
         * null.
         */
        public List<OnlineStickerObject> stickers = new ArrayList<>();

        @Override
        public String toString() {
            return "Stickers{" +
                    "stickers=" + stickers +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OnlineStickerObject) {
            OnlineStickerObject stickerObject = (OnlineStickerObject) o;
            // Only the other object's id is checked for null, so when both ids are null the result
            // is false. With ids "a" and "a" the result is true whatever the other fields hold.
            return stickerObject.id != null && stickerObject.id.equals(id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only the id, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // index is printed between single quotes although it is an int, so an index of 3 appears
        // as index='3'.
        return "OnlineStickerObject{" +
                "small=" + small +
                ", large=" + large +
                ", index='" + index +
                "', id='" + id +
                "', source='" + source +
                "', preview='" + preview +
                "', tags=" + tags +
                '}';
    }
}
