/*
 * Holds one theme as read from JSON through the Theme mapper and carries it between Android
 * components as a Parcel; both forms keep the same seven fields.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An online theme. downloadUrl is where the store sends the user to get its package pkgName.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Theme implements Parcelable {
    /**
     * Android uses this to rebuild a Theme from a Parcel or to make arrays of them.
     */
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
    public String key;
    public String name;
    public String icon;
    public String preview;
    @JsonField(name = "download_url")
    public String downloadUrl;
    @JsonField(name = "pkg_name")
    public String pkgName;
    public Designer author;

    public Theme() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; adding, removing or reordering
     * a field on one side only would shift every later read.
     */
    protected Theme(Parcel in) {
        key = in.readString();
        name = in.readString();
        icon = in.readString();
        preview = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
        // Designer's class loader lets the Parcel find the author's class; a null author written
        // by writeParcelable reads back as null.
        author = in.readParcelable(Designer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(preview);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
        dest.writeParcelable(author, flags);
    }

    @Override
    public String toString() {
        // Only key, name and pkgName are shown; the urls, icon, preview and author are left out.
        return "Theme{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                '}';
    }
}
