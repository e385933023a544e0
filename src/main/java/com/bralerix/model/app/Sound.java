/*
 * Holds one key sound as read from JSON and passed between Android components as a Parcelable; the
 * parcel constructor and writeToParcel move the seven fields in one fixed order, and equals and
 * hashCode use only type and pkgName.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A key sound. type: 0 ad placeholder, 1 built-in, 2 bundled, 3 installed pack, 4 the theme's
 * sound. Built-in and bundled sounds use their name as package name, so equality by type and
 * package name tells every sound apart.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sound implements Parcelable {
    public static final Parcelable.Creator<Sound> CREATOR = new Parcelable.Creator<Sound>() {
        @Override
        public Sound createFromParcel(Parcel source) {
            return new Sound(source);
        }

        @Override
        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };
    public String key;
    public String name;
    @JsonField(name = "pkg_name")
    public String pkgName;
    public String icon;
    public String url;
    @JsonField(name = "detail_icon")
    public String detailIcon;
    public int type;

    public Sound() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value, e.g. name would get pkgName's text.
     */
    protected Sound(Parcel in) {
        key = in.readString();
        name = in.readString();
        pkgName = in.readString();
        icon = in.readString();
        url = in.readString();
        detailIcon = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(pkgName);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(detailIcon);
        dest.writeInt(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Sound)) {
            return false;
        }
        Sound sound = (Sound) o;
        // key, name, icon, url and detailIcon play no part; TextUtils.equals counts two null
        // package names as equal, so two sounds of type 0 with no pkgName are equal.
        return type == sound.type && TextUtils.equals(pkgName, sound.pkgName);
    }

    @Override
    public int hashCode() {
        // Matches equals: type 3 with a null pkgName hashes to 31 * 3 + 0 = 93.
        return 31 * type + (pkgName != null ? pkgName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // icon, url and detailIcon are left out.
        return "Sound{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", type=" + type +
                '}';
    }
}
