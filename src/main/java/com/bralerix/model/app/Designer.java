/*
 * Represents a designer profile. It can be built from JSON through its mapper and passed between
 * Android components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: id, key, name, icon, description, link, cover.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Designer implements Parcelable {

    /**
     * The Parcelable contract requires this creator. createFromParcel delegates to the protected
     * Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<Designer> CREATOR = new Parcelable.Creator<Designer>() {
        @Override
        public Designer createFromParcel(Parcel source) {
            return new Designer(source);
        }

        @Override
        public Designer[] newArray(int size) {
            return new Designer[size];
        }
    };

    public int id;
    public String key;
    public String name;
    public String icon;
    public String description;
    @JsonField(name = "link")
    public String link;
    public String cover;

    public Designer() {
    }

    /**
     * Parcel reads are positional. Changing the order of fields here without the same change in
     * writeToParcel moves every later read onto the wrong value.
     */
    protected Designer(Parcel in) {
        this.id = in.readInt();
        this.key = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.description = in.readString();
        this.link = in.readString();
        this.cover = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "Designer{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that Designer(Parcel) reads back; flags are not used.
        dest.writeInt(this.id);
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.description);
        dest.writeString(this.link);
        dest.writeString(this.cover);
    }
}
