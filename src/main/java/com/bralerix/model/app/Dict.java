/*
 * Describes an available language dictionary: icon, language, version, name and download URL. It
 * is filled from JSON through its mapper and carried across Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must agree on the field order: icon, language, version,
 * name, downloadUrl.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Dict implements Parcelable {

    /**
     * Used by DictList's createTypedArrayList to rebuild each element, so it must stay consistent
     * with writeToParcel.
     */
    public static final Creator<Dict> CREATOR = new Creator<Dict>() {
        @Override
        public Dict createFromParcel(Parcel source) {
            return new Dict(source);
        }

        @Override
        public Dict[] newArray(int size) {
            return new Dict[size];
        }
    };
    public String icon;
    public String language;
    public int version;
    public String name;
    @JsonField(name = "download_url")
    public String downloadUrl;

    public Dict() {
    }

    /**
     * Reads in the same positional order writeToParcel writes. A mismatch would shift every later
     * value onto the wrong field.
     */
    protected Dict(Parcel in) {
        this.icon = in.readString();
        this.language = in.readString();
        this.version = in.readInt();
        this.name = in.readString();
        this.downloadUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Dict{" +
                "icon='" + icon + '\'' +
                ", language='" + language + '\'' +
                ", version=" + version +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.language);
        dest.writeInt(this.version);
        dest.writeString(this.name);
        dest.writeString(this.downloadUrl);
    }
}
