/*
 * Sticker category model that adds a title and a preview string to the inherited name, plus a
 * nested CategoriesList wrapper for the JSON list of categories. Equality and hashing depend only
 * on title. Two categories with the same title but different names or previews therefore count as
 * equal in sets and list lookups.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StickerCategory extends BaseCategory {

    public String title;

    public String preview;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class CategoriesList {
        /**
         * Starts empty, but the mapper sets it to null when the JSON "categories" value is not an
         * array.
         */
        public List<StickerCategory> categories = new ArrayList<>();

        @Override
        public String toString() {
            return "CategoriesList{" +
                    "categories=" + categories +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        // A category whose title is null is never equal to another object, and its hashCode is 0.
        return o instanceof StickerCategory && title != null
                && (title.equals(((StickerCategory) o).title));
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "StickerCategory{" +
                "name=" + name +
                ", title='" + title + '\'' +
                ", preview='" + preview + '\'' +
                '}';
    }
}
