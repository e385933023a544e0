/*
 * Holds an emoji pack's fields, which the JSON mapper fills from server keys and which a Parcel
 * carries field by field. equals and hashCode use only type and pkgName, so two packs that differ
 * in id, name or URLs still count as one in sets and lists.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An emoji pack: online (from the server) or local (an installed pack, type 3). Two packs are the
 * same when type and package name match, which is how EmojiManager finds duplicates.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Emoji implements Parcelable {
    /**
     * Android looks up this static field by the name CREATOR to rebuild an Emoji from a Parcel.
     */
    public static final Parcelable.Creator<Emoji> CREATOR = new Parcelable.Creator<Emoji>() {
        @Override
        public Emoji createFromParcel(Parcel source) {
            return new Emoji(source);
        }

        @Override
        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };
    public int id;
    public String key;
    public String name;
    public String description;
    public int priority;
    public String icon;
    public String url;
    @JsonField(name = "download_url")
    public String downloadUrl;
    @JsonField(name = "pkg_name")
    public String pkgName;
    public int type;
    @JsonField(name = "detail_icon")
    public String detailIcon;
    public String preview;

    public Emoji() {
    }

    /**
     * Same order as writeToParcel; TTFEmoji writes these fields in this order too.
     */
    protected Emoji(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        priority = in.readInt();
        icon = in.readString();
        url = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
        type = in.readInt();
        detailIcon = in.readString();
        preview = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: a Parcel stores values
        // without names, so swapping two strings here would swap them on read.
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(priority);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
        dest.writeInt(type);
        dest.writeString(detailIcon);
        dest.writeString(preview);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Emoji)) {
            return false;
        }
        Emoji emoji = (Emoji) o;
        // TextUtils.equals treats two null package names as equal, so two type-0 packs without
        // pkgName are equal.
        return type == emoji.type && TextUtils.equals(pkgName, emoji.pkgName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal packs get equal hashes; type 3 with a null
        // pkgName gives 31 * 3 + 0 = 93.
        return 31 * type + (pkgName != null ? pkgName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints only key, name, pkgName and type, leaving out the URLs and description.
        return "Emoji{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", type=" + type +
                '}';
    }
}
