/*
 * Holds one GIF entry as a type, an id and a nested images object that carries a single
 * downsampled rendition, all in public fields that the JSON mappers fill and read directly. The
 * outer class and both nested classes implement Parcelable so their instances can be passed
 * through an Android Parcel. Each writeToParcel writes its fields in a fixed order, and the
 * matching protected Parcel constructor reads them back in that same order. Nested objects travel
 * through writeParcelable and readParcelable. GiphyGifImagesItem defines value equality over url,
 * width and height.
 */
package com.bralerix.model.keyboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GiphyGif implements Parcelable {
    public String type;
    public String id;
    public GiphyGifImages images;

    /**
     * The JSON mapper needs this no-argument constructor to create an empty instance before it
     * sets the fields.
     */
    public GiphyGif() {
    }

    /**
     * Reads in the same order writeToParcel writes: type, id, then images. Changing either order
     * on its own shifts every value that follows.
     */
    protected GiphyGif(Parcel in) {
        type = in.readString();
        id = in.readString();
        // The GiphyGifImages class loader lets the Parcel resolve that nested type and its
        // CREATOR. A null written by writeParcelable reads back as null.
        images = in.readParcelable(GiphyGifImages.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special-content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeParcelable(images, flags);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a GiphyGif from a
     * Parcel, so the name and modifiers must stay as they are.
     */
    public static final Creator<GiphyGif> CREATOR = new Creator<GiphyGif>() {
        @Override
        public GiphyGif createFromParcel(Parcel in) {
            return new GiphyGif(in);
        }

        @Override
        public GiphyGif[] newArray(int size) {
            return new GiphyGif[size];
        }
    };

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GiphyGifImages implements Parcelable {

        /**
         * The Java name differs from the JSON key, so the key is given explicitly, and the mapper
         * reads and writes "fixed_height_downsampled".
         */
        @JsonField(name = "fixed_height_downsampled")
        public GiphyGifImagesItem fixedHeightDownsampled;

        public GiphyGifImages() {
        }

        protected GiphyGifImages(Parcel in) {
            // Mirrors writeToParcel, which writes only this one field.
            fixedHeightDownsampled = in.readParcelable(GiphyGifImagesItem.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(fixedHeightDownsampled, flags);
        }

        public static final Creator<GiphyGifImages> CREATOR = new Creator<GiphyGifImages>() {
            @Override
            public GiphyGifImages createFromParcel(Parcel in) {
                return new GiphyGifImages(in);
            }

            @Override
            public GiphyGifImages[] newArray(int size) {
                return new GiphyGifImages[size];
            }
        };
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GiphyGifImagesItem implements Parcelable {
        public String url;
        public String width;
        public String height;
        public String size;

        public GiphyGifImagesItem() {
        }

        /**
         * The order url, width, height, size must match writeToParcel below.
         */
        protected GiphyGifImagesItem(Parcel in) {
            url = in.readString();
            width = in.readString();
            height = in.readString();
            size = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(width);
            dest.writeString(height);
            dest.writeString(size);
        }

        public static final Creator<GiphyGifImagesItem> CREATOR = new Creator<GiphyGifImagesItem>() {
            @Override
            public GiphyGifImagesItem createFromParcel(Parcel in) {
                return new GiphyGifImagesItem(in);
            }

            @Override
            public GiphyGifImagesItem[] newArray(int size) {
                return new GiphyGifImagesItem[size];
            }
        };

        /**
         * Two items are equal when url, width and height all match, and size is not compared.
         * TextUtils.equals counts two nulls as equal, so two empty items compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof GiphyGifImagesItem) {
                GiphyGifImagesItem giphyGifImagesItem = (GiphyGifImagesItem) obj;
                return  TextUtils.equals(url, giphyGifImagesItem.url) &&
                        TextUtils.equals(width, giphyGifImagesItem.width) &&
                        TextUtils.equals(height, giphyGifImagesItem.height);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // With url "a", width "1", height "2" and size "3", this returns
            // GiphyGifImagesItem{urla'width1'height2'size3'}.
            return "GiphyGifImagesItem{" +
                    "url" + url + '\'' +
                    "width" + width + '\'' +
                    "height" + height + '\'' +
                    "size" + size + '\'' + '}';
        }
    }
}
