/*
 * An Item is both a LoganSquare JSON model and an Android Parcelable. The two annotated fields
 * take the snake_case JSON keys, and the parcel constructor and writeToParcel carry all five
 * strings in one fixed order.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One tile of a layout block (theme, emoji, sound or sticker). Detail pages take it through an
 * intent and load the full object by key.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Item implements Parcelable {
    /**
     * Android rebuilds Items from a parcel through this creator; newArray supplies typed arrays of
     * the given size.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
    public String key;
    public String name;
    public String image;
    @JsonField(name = "download_url")
    public String downloadUrl;
    @JsonField(name = "pkg_name")
    public String pkgName;

    public Item() {
    }

    /**
     * Must read in the same order writeToParcel writes (key, name, image, downloadUrl, pkgName).
     * Swapping two lines would put one string into another field without any error.
     */
    protected Item(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because an Item holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
    }

    @Override
    public String toString() {
        // image and downloadUrl are left out of this text.
        return "Item{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                '}';
    }
}
